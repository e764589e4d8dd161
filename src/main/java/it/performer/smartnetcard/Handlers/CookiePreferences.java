/*
 * Saves cookie strings as a string set in a private preferences file opened through the
 * application context. getDefaultPreferences hands out one shared instance. The read falls back to
 * a caller-supplied set when nothing is stored.
 */
package it.performer.smartnetcard.Handlers;

import android.content.Context;
import android.content.SharedPreferences;

import it.performer.smartnetcard.BaseApplication;

import java.util.HashSet;

public class CookiePreferences {


    /**
     * Name of the preferences file holding the cookies
     */
    public static final String COOKIES = "COOKIES";

    /**
     * Chiave che contine la lista dei cookie
     */

    public static final String PREF_COOKIES = "PREF_COOKIES";

    private SharedPreferences preferences;

    private static volatile CookiePreferences instance = null;


    /**
     * Double-checked locking on a volatile field. The public constructor below can still build
     * further instances on the same file.
     */
    public static CookiePreferences getDefaultPreferences() {
        if (instance == null) {
            synchronized (CookiePreferences.class) {
                if (instance == null) {
                    instance = new CookiePreferences();
                }
            }
        }
        return instance;
    }


    /**
     * Uses BaseApplication's application context, so it needs the application instance to exist
     * when it is first called.
     */
    public CookiePreferences(){
        Context context = BaseApplication.getInstance().getApplicationContext();
        preferences = context.getSharedPreferences(COOKIES, Context.MODE_PRIVATE);

    }

    /**
     * Returns the stored set when one exists, otherwise the objects argument.
     */
    public HashSet<String> getStringSet(String prefCookies, HashSet<String> objects){

        HashSet<String> stringSet = null;

        if(preferences != null){
            stringSet = (HashSet<String>)  preferences.getStringSet(prefCookies, null);

            if(stringSet != null)
                return stringSet;

        }
        return objects;
    }

    public void putStringSet(String prefCookies, HashSet<String> cookies) {
        if(preferences != null){
            preferences.edit().putStringSet(prefCookies, cookies).apply();
        }
    }
}
