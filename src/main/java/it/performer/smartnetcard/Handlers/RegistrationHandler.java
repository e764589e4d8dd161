/*
 * Decides when to prompt the user to register, at most once every three days and only while the
 * stored card is not validated. startChecking saves the prompt time before calling the listener,
 * so the next prompt waits a full three days.
 */
package it.performer.smartnetcard.Handlers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class RegistrationHandler {

    private SharedPreferences register;
    private Context context;
    private RegistrationHandlerListener listener;

    private static final String TAG_FILE = "FileRegistrazion", TAG_TIMESTAMP = "timeStamp";

    /**
     * 3 × 24 × 3600 × 1000 = 259,200,000 ms, which fits in an int before widening to long.
     */
    private static final long TIME_OUT = 3 * 24 * 3600 * 1000;  // 3 giorni

    private static volatile RegistrationHandler instance = null;

    private RegistrationHandler(Context context, RegistrationHandlerListener listener) {
        register = context.getSharedPreferences(TAG_FILE, Context.MODE_PRIVATE);
        this.context = context;
        this.listener = listener;
    }

    /**
     * The listener is replaced on every call, even when the instance already exists; the context
     * from the first call is kept.
     */
    public static RegistrationHandler getInstance(Context context, RegistrationHandlerListener listener) {
        if (instance == null) {
            synchronized (RegistrationHandler.class) {
                if (instance == null) {
                    instance = new RegistrationHandler(context, listener);
                }
            }
        }
        instance.listener = listener;
        return instance;
    }

    /**
     * The timestamp is saved even when listener is null, so a call with no listener still uses up
     * the three-day window.
     */
    public void startChecking() {

        if (!CardHandler.getInstance(context).isValidated() && isNeedAlertRegRequest()) {
            saveLastRegRequestTimeStamp();
            if (listener != null) listener.onTryRegister();
        }
    }

    private boolean isNeedAlertRegRequest() {

        // A missing timestamp defaults to now minus TIME_OUT minus 1, giving a difference of
        // 259,200,001 ms, so the first check always prompts.
        long oldTime = register.getLong(TAG_TIMESTAMP, new Date().getTime() - TIME_OUT - 1);
        long difference = new Date().getTime() - oldTime;

        return difference >= TIME_OUT;
    }

    private void saveLastRegRequestTimeStamp() {
        SharedPreferences.Editor editor = register.edit();
        editor.putLong(TAG_TIMESTAMP, new Date().getTime());
        editor.apply();
    }

    public interface RegistrationHandlerListener {
        void onTryRegister();
    }
}
