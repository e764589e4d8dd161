/*
 * Keeps purchases in a private preferences file and uploads them to the server until the server
 * accepts them. saveAcquisto stores each purchase as JSON under its own time_stamp value.
 * fireSendAcquistiToServer reads every stored purchase back and starts one CaricaAcquisti request
 * for each. A purchase is removed only when its callback sees esito "0", so any other answer
 * leaves it stored for the next send. fireCancelSendAcquistiToServer stops the running requests
 * and drops the shared collector, so the next send builds a new one.
 */
package it.performer.smartnetcard.Handlers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.performer.Utilities.Log;
import it.performer.smartnetcard.Server.DataRequest;
import it.performer.smartnetcard.Server.ResponseContainer;
import it.performer.smartnetcard.Server.ServerDataCollector;
import it.performer.smartnetcard.Server.ServerDataCollectorHandler;
import it.performer.smartnetcard.Server.ServerRequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton built on first use; the context from the first getInstance call is the one kept for
 * preferences and requests.
 */
public class AcquistiHandler {

    private Context context;
    private SharedPreferences acquisto;
    private Gson gson;

    private final String TAG_FILE = "AcquistiFile",
            TAG_TIMESTAMP = "time_stamp";

    private static volatile AcquistiHandler instance = null;

    private AcquistiHandler(Context context) {
        this.context = context;
        acquisto = context.getSharedPreferences(TAG_FILE, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    /**
     * Double-checked locking: the volatile field plus the second null check inside the lock stop
     * two threads from each building an instance. Later context arguments are ignored.
     */
    public static AcquistiHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (AcquistiHandler.class) {
                if (instance == null) {
                    instance = new AcquistiHandler(context);
                }
            }
        }
        return instance;
    }

    /**
     * The key is the map's time_stamp entry, so two purchases with the same timestamp share one
     * slot and the later one replaces the earlier. commit writes synchronously before returning.
     */
    public void saveAcquisto(Map<String, String> params) {
        SharedPreferences.Editor editor = acquisto.edit();
        editor.putString(params.get(TAG_TIMESTAMP), gson.toJson(params));
        Log.i(gson.toJson(params));
        editor.commit();
    }

    /**
     * The key must be the same timestamp string used by saveAcquisto; removing a key that is not
     * stored leaves the file unchanged.
     */
    public void deleteAcquisto(String key) {
        SharedPreferences.Editor editor = acquisto.edit();
        editor.remove(key);
        editor.commit();
        Log.i("DELETE KEY Timestamp " + key);
    }

    /**
     * Returns a timestamp-to-purchase map built from every entry in the file. Each stored value is
     * turned back into a string and parsed as JSON, so it relies on every entry being written by
     * saveAcquisto.
     */
    private Map<String, Map<String, String>> getTuttiAcquisti() {

        Map<String, Map<String, String>> allAcquisti = new HashMap<>();

        Map<String, ?> acq = acquisto.getAll();

        assert acq != null;
        for (String key : acq.keySet()) {
            Map<String, String> map = getAcquisto(acq.get(key).toString());
            allAcquisti.put(key, map);
        }

        return allAcquisti;
    }

    private Map<String, String> getAcquisto(String jsonStr) {
        return gson.fromJson(jsonStr, new TypeToken<Map<String, String>>() {
        }.getType());
    }

    private ServerDataCollector serverDataCollector;

    /**
     * With nothing stored the loop does not run and no collector is created. Each request carries
     * its own key so the matching entry can be deleted when that request succeeds.
     */
    public void fireSendAcquistiToServer() {

        Map<String, Map<String, String>> map = getTuttiAcquisti();

        assert map != null;

        for (String key : map.keySet()) {

            Log.i("Proceed with KEY Timestamp " + key);

            Map<String, String> acquisto = map.get(key);

            ServerRequestParams params = new ServerRequestParams(context, acquisto);
            // One collector for every send, so that a cancel reaches all of them.
            if (serverDataCollector == null)
                serverDataCollector = new ServerDataCollector();
            serverDataCollector.executeAsyncHttpRequest(DataRequest.Type.CaricaAcquisti, params, new AcquistiRequestCallback(key));
        }
    }

    /**
     * Setting the field to null after cancelling makes the next fireSendAcquistiToServer create a
     * fresh collector, not reuse the cancelled one.
     */
    public void fireCancelSendAcquistiToServer() {
        if (serverDataCollector != null) {
            serverDataCollector.cancelAsyncTasks();
            serverDataCollector = null;
        }
    }

    /**
     * Tied to one stored timestamp; on a success response with esito "0" it deletes that purchase,
     * and on any other esito the purchase stays for a later retry.
     */
    private class AcquistiRequestCallback extends ServerDataCollectorHandler {

        private String key;

        public AcquistiRequestCallback(String key) {
            this.key = key;
        }

        @Override
        public void successServerDataCollector(ResponseContainer responseContainer) {

            if (responseContainer.getSnc_esito().equals("0")) {
                deleteAcquisto(key);
            }
        }
    }
}
