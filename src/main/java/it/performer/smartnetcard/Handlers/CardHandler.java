/*
 * Stores the user's card, login credentials and last login time in a private preferences file.
 * saveCard writes the card as JSON and also refreshes the login timestamp. isNeedReLogin compares
 * that timestamp with a one-hour window. deleteCredentials blanks the email, password and card
 * together.
 */
package it.performer.smartnetcard.Handlers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import it.performer.smartnetcard.JSON.Card;

import java.util.Date;

public class CardHandler {

    private SharedPreferences login;

    private final static String TAG_FILE = "LoginFile",
            TAG_TIMESTAMP = "timeStamp",
            TAG_NULL = "",
            TAG_CARD = "CARD";

    private static final long TIME_OUT = 3600 * 1000;  // 1 ora

    private static volatile CardHandler instance = null;

    private CardHandler(Context context) {

        login = context.getSharedPreferences(TAG_FILE, Context.MODE_PRIVATE);
    }


    /**
     * Double-checked locking on a volatile field; only the first context passed is used.
     */
    public static CardHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (CardHandler.class) {
                if (instance == null) {
                    instance = new CardHandler(context);
                }
            }
        }
        return instance;
    }

    // login values

    public void saveCard(Card card) {

        SharedPreferences.Editor editor = login.edit();

        Gson gson = new Gson();
        String json = gson.toJson(card, Card.class);
        editor.putString(TAG_CARD, json);

        editor.apply();
        saveLastLoginRequestTimeStamp();
    }

    /**
     * When no card is stored the read yields the empty string; isValidated handles a null result
     * from this method as "not validated".
     */
    public Card getCard() {
        Gson gson = new Gson();
        String json = login.getString(TAG_CARD, TAG_NULL);
        return gson.fromJson(json, Card.class);
    }

    public void saveCredentials(String email, String pass) {
        SharedPreferences.Editor editor = login.edit();
        editor.putString("CLIENTE_EMAIL", email);
        editor.putString("CLIENTE_PASSWORD", pass);
        editor.apply();

    }
    /**
     * Blanks the values instead of removing the keys; getEmail and getPass then return the empty
     * default, the same as if nothing had ever been saved.
     */
    public void deleteCredentials() {
        SharedPreferences.Editor editor = login.edit();
        editor.putString("CLIENTE_EMAIL", TAG_NULL);
        editor.putString("CLIENTE_PASSWORD", TAG_NULL);
        editor.putString(TAG_CARD, TAG_NULL);
        editor.apply();
    }

    /**
     * True when either the email or the password is non-empty.
     */
    public boolean hasCredentials() {
        return !getEmail().equals(TAG_NULL) || !getPass().equals(TAG_NULL);
    }

    public String getEmail() {
        return login.getString("CLIENTE_EMAIL", TAG_NULL);
    }

    public String getPass() {
        return login.getString("CLIENTE_PASSWORD", TAG_NULL);
    }


    public boolean isValidated() {

        Card card = getCard();
        return (card != null && card.validated);
    }


    /**
     * A missing timestamp defaults to now minus TIME_OUT minus 1, so the difference is 3,600,001
     * ms and a first run always asks for a new login. With a login 30 minutes ago the difference
     * is 1,800,000 ms and the result is false.
     */
    public boolean isNeedReLogin() {

        long oldTime = login.getLong(TAG_TIMESTAMP, new Date().getTime() - TIME_OUT - 1);
        long difference = new Date().getTime() - oldTime;

        return difference >= TIME_OUT;
    }

    public void saveLastLoginRequestTimeStamp() {
        SharedPreferences.Editor editor = login.edit();
        editor.putLong(TAG_TIMESTAMP, new Date().getTime());
        editor.apply();
    }

}
