// Stand-in for com.github.gorbin.asne.core.SocialNetwork (ASNE library, not served): a local sign-in and photo
// posting. Login grants the requested permissions at once and keeps the session in the app's preferences;
// requestPostPhoto reads the file and keeps the post in memory (posts). Listeners are called later on the main
// thread, never inside the call.
package com.github.gorbin.asne.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnPostingCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SocialNetwork {

    /** A posted photo: network id, message and the image's bytes. */
    public static class Post {
        public final int networkId;
        public final String message;
        public final byte[] photo;

        Post(int networkId, String message, byte[] photo) {
            this.networkId = networkId;
            this.message = message;
            this.photo = photo;
        }
    }

    /** Photos posted so far, for tests to look at. */
    public static final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());

    private static final String PREFS = "asne_stub";

    protected final Fragment fragment;
    /**
     * Nothing in this stub reads these permissions, while ASNE's networks ask for them when
     * signing in.
     */
    protected final List<String> permissions;
    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnLoginCompleteListener loginListener;

    protected SocialNetwork(Fragment fragment, List<String> permissions) {
        this.fragment = fragment;
        this.permissions = permissions;
        prefs = fragment.getActivity().getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public abstract int getID();

    public boolean isConnected() {
        return prefs.getBoolean("connected_" + getID(), false);
    }

    public void setOnLoginCompleteListener(OnLoginCompleteListener listener) {
        loginListener = listener;
    }

    /**
     * A login here never fails and shows no network screen, so the listener's onError is never
     * called, while ASNE reports a failed or cancelled sign-in through onError.
     */
    public void requestLogin() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                prefs.edit().putBoolean("connected_" + getID(), true).commit();
                if (loginListener != null)
                    loginListener.onLoginSuccess(getID());
            }
        });
    }

    public void logout() {
        prefs.edit().remove("connected_" + getID()).commit();
    }

    public void requestPostPhoto(final File photo, final String message, final OnPostingCompleteListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String error = null;
                if (photo == null || !photo.isFile()) {
                    error = "The photo's file is missing: " + photo;
                } else {
                    try {
                        posts.add(new Post(getID(), message, read(photo)));
                    } catch (IOException e) {
                        error = e.getMessage();
                    }
                }
                if (listener == null)
                    return;
                if (error == null)
                    listener.onPostSuccessfully(getID());
                else
                    listener.onError(getID(), "SocialNetwork.REQUEST_POST_PHOTO", error, null);
            }
        });
    }

    private static byte[] read(File file) throws IOException {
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
}
