/*
 * Stores whether sound is on in a private preferences file. When nothing has been saved yet,
 * isSoundOn returns true.
 */
package it.performer.smartnetcard.Handlers;

import android.content.Context;
import android.content.SharedPreferences;

public class SoundHandler {

    private final String TAG_FILE = "SoundFile", TAG_SOUND = "sound";

    private static volatile SoundHandler instance = null;

    private SharedPreferences sound;

    private SoundHandler(Context context) {
        sound = context.getSharedPreferences(TAG_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking; the context from the first call is the one used.
     */
    public static SoundHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (SoundHandler.class) {
                if (instance == null) {
                    instance = new SoundHandler(context);
                }
            }
        }
        return instance;
    }

    public void saveSound(boolean value) {
        SharedPreferences.Editor editor = sound.edit();
        editor.putBoolean(TAG_SOUND, value);
        // commit writes synchronously, so an isSoundOn call that follows already sees the new
        // value.
        editor.commit();
    }

    public boolean isSoundOn() {
        return sound.getBoolean(TAG_SOUND, true);
    }
}
