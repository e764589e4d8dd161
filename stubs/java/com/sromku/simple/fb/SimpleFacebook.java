// Stand-in for com.sromku.simple.fb.SimpleFacebook (Simple Facebook library, not served): a local Facebook
// sign-in and photo publishing. Login grants the configured permissions at once and keeps the session in the
// app's preferences; publish reads the photo's file and keeps the post in memory (posts). Every listener is
// called later on the main thread, never inside the call.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class SimpleFacebook {

    /** A published photo: post id, caption and the image's bytes. */
    public static class Post {
        public final String id;
        public final String message;
        public final byte[] image;

        Post(String id, String message, byte[] image) {
            this.id = id;
            this.message = message;
            this.image = image;
        }
    }

    /** Posts published so far, for tests to look at. */
    public static final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());

    /** The signed-in user's profile given by getProfile. */
    public static Profile profile = new Profile("Mario", "Rossi", "05/21/1980", "male", "mario.rossi@example.com");

    /** When set, login reports it through onException, as with no network. */
    public static Throwable loginException;

    private static final String PREFS = "simple_fb_stub";
    private static final String KEY_TOKEN = "access_token";

    private static SimpleFacebookConfiguration configuration =
            new SimpleFacebookConfiguration.Builder().setPermissions(new Permission[0]).build();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SharedPreferences prefs;

    private SimpleFacebook(Activity activity) {
        prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setConfiguration(SimpleFacebookConfiguration configuration) {
        SimpleFacebook.configuration = configuration;
    }

    /**
     * A new object on each call, unlike the library, which hands back one shared instance; the
     * session still carries over because it lives in the preferences.
     */
    public static SimpleFacebook getInstance(Activity activity) {
        return new SimpleFacebook(activity);
    }

    public boolean isLogin() {
        return prefs.getString(KEY_TOKEN, null) != null;
    }

    public void login(final OnLoginListener listener) {
        final List<Permission> accepted = new ArrayList<Permission>(configuration.permissions);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loginException != null) {
                    listener.onException(loginException);
                    return;
                }
                String token = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_TOKEN, token).commit();
                listener.onLogin(token, accepted, new ArrayList<Permission>());
            }
        });
    }

    public void logout(final OnLogoutListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                prefs.edit().remove(KEY_TOKEN).commit();
                listener.onLogout();
            }
        });
    }

    /**
     * showDialog is ignored and the photo is stored at once, whereas the library shows Facebook's
     * share dialog when it is true.
     */
    public void publish(final Photo photo, boolean showDialog, final OnPublishListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onThinking();
                if (!isLogin()) {
                    listener.onFail("You are not logged in");
                    return;
                }
                File file = photo.getImage();
                if (file == null || !file.isFile()) {
                    listener.onFail("The photo's file is missing: " + file);
                    return;
                }
                try {
                    byte[] bytes = read(file);
                    String id;
                    synchronized (posts) {
                        // The post id is a local counter, so the first post gets "10000_1"; in the
                        // library the id comes from Facebook.
                        id = "10000_" + (posts.size() + 1);
                        posts.add(new Post(id, photo.getName(), bytes));
                    }
                    listener.onComplete(id);
                } catch (IOException e) {
                    listener.onException(e);
                }
            }
        });
    }

    public void getProfile(final OnProfileListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isLogin())
                    listener.onComplete(profile);
                else
                    listener.onFail("You are not logged in");
            }
        });
    }

    static byte[] read(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** The stand-in signs in without a Facebook screen, so no result needs handling. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
