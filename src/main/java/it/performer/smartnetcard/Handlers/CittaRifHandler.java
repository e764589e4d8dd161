/*
 * Remembers the user's reference city and whether the tutorial has been completed, both in one
 * private preferences file. Saving a city also marks the tutorial as passed, so isTutorialPassed
 * turns true after the first saveCitta.
 */
package it.performer.smartnetcard.Handlers;

import android.content.Context;
import android.content.SharedPreferences;

public class CittaRifHandler {

    private SharedPreferences citta;

    private final String TAG_FILE = "CittaRiferimentoFile",
            TAG_CITTA_RIFFERIMENTO = "citta_riferimento",
            TAG_KP = "citta_kp",
            TAG_TUTORIAL_PASSED = "tutorial_pased",
            TAG_NULL = "";


    private static volatile CittaRifHandler instance = null;

    private CittaRifHandler(Context context) {
        citta = context.getSharedPreferences(TAG_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking; the context from the first call is kept.
     */
    public static CittaRifHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (CittaRifHandler.class) {
                if (instance == null) {
                    instance = new CittaRifHandler(context);
                }
            }
        }
        return instance;
    }

    public void saveCitta(String cittaRif) {
        SharedPreferences.Editor editor = citta.edit();
        editor.putString(TAG_CITTA_RIFFERIMENTO, cittaRif);
        editor.putBoolean(TAG_TUTORIAL_PASSED, true);
        // commit writes the city and the tutorial flag together, synchronously.
        editor.commit();
    }

    /**
     * Returns the empty string when no city has been saved.
     */
    public String getCitta() {
        return citta.getString(TAG_CITTA_RIFFERIMENTO, TAG_NULL);
    }

    public boolean isTutorialPassed() {
        return citta.getBoolean(TAG_TUTORIAL_PASSED, false);
    }
}
