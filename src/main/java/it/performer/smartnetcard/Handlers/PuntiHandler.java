/*
 * Checks the server for new points and shows them to the user. checkPuntiNuovi waits 7 seconds,
 * then asks ListaAcquistiCard for purchases since the last saved date, in seconds. On esito "0" it
 * saves the current time and hands the response to PuntiAsyncTask. If the header total is
 * non-zero, it stores the result in pair. It then plays a coin sound when sound is on and opens
 * ActivityPunti. With sound off, it opens ActivityPunti at once.
 */
package it.performer.smartnetcard.Handlers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Pair;

import it.performer.Utilities.Log;
import it.performer.smartnetcard.Punti.ActivityPunti;
import it.performer.smartnetcard.Punti.ChildHolder;
import it.performer.smartnetcard.Punti.ParentHolder;
import it.performer.smartnetcard.Punti.PuntiAsyncTask;
import it.performer.smartnetcard.Punti.PuntiEnum;
import it.performer.smartnetcard.R;
import it.performer.smartnetcard.Server.DataRequest;
import it.performer.smartnetcard.Server.ResponseContainer;
import it.performer.smartnetcard.Server.ServerDataCollector;
import it.performer.smartnetcard.Server.ServerDataCollectorHandler;
import it.performer.smartnetcard.Server.ServerRequestParams;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PuntiHandler {

    private SharedPreferences login;
    private Context context;

    private final String TAG_FILE = "TimeFile", TAG_TIMESTAMP = "timeStamp";

    private static volatile PuntiHandler instance = null;

    public PuntiHandler(Context context) {
        this.context = context;
        login = context.getSharedPreferences(TAG_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking; the context from the first call is kept and is the one used to start
     * ActivityPunti.
     */
    public static PuntiHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (PuntiHandler.class) {
                if (instance == null) {
                    instance = new PuntiHandler(context);
                }
            }
        }
        return instance;
    }

    /**
     * Stores the time in seconds, not milliseconds: a time of 1,700,000,000,123 ms is saved as
     * 1,700,000,000.
     */
    public void saveLastDate() {
        SharedPreferences.Editor editor = login.edit();
        editor.putLong(TAG_TIMESTAMP, new Date().getTime() / 1000);
        editor.apply();
    }

    /**
     * Returns 0 when no date has been saved, so the first request sends lastDate "0".
     */
    public long getLastDate() {
        return login.getLong(TAG_TIMESTAMP, 0);
    }

    /**
     * Runs on a java.util.Timer thread after a 7000 ms delay, not on the calling thread; each call
     * creates a new Timer.
     */
    public void checkPuntiNuovi() {

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                performPuntiNuoviRequest();
            }
        }, 7000);
    }

    private void performPuntiNuoviRequest() {

        Map<String, String> params = new HashMap<>();
        params.put("lastDate", String.valueOf(getLastDate()));

        ServerRequestParams requestParams = new ServerRequestParams(context, params);

        new ServerDataCollector().executeAsyncHttpRequest(DataRequest.Type.ListaAcquistiCard, requestParams, new PuntiRequestCallback());
    }

    /**
     * The last date is advanced only on esito "0". On failure it stays unchanged, so the next
     * check asks again from the same point.
     */
    private class PuntiRequestCallback extends ServerDataCollectorHandler {
        @Override
        public void successServerDataCollector(ResponseContainer responseContainer) {

            if (responseContainer.getSnc_esito().equals("0")) {

                saveLastDate();
                new PuntiAsyncTask(context, true, new PuntiAsyncTaskResponse()).execute(responseContainer);
            }
        }

        @Override
        public void failureServerDataCollector(String response) {
            Log.i("Lista Acquisti Error, esito: " + response);
        }
    }

    /**
     * Only a non-empty result whose Header entry has non-zero punti is kept and announced;
     * otherwise nothing is shown.
     */
    private class PuntiAsyncTaskResponse implements PuntiAsyncTask.Response {

        @Override
        public void onFinish(Pair<Map<PuntiEnum, ParentHolder>, Map<PuntiEnum, List<ChildHolder>>> pair) {

            if (pair != null && pair.first.size() != 0 && pair.first.get(PuntiEnum.Header).punti != 0) {
                PuntiHandler.this.pair = pair;
                soundCoin();
            }
        }
    }

    /**
     * The latest announced points result; written from the async task's completion callback and
     * readable by other classes.
     */
    public Pair<Map<PuntiEnum, ParentHolder>, Map<PuntiEnum, List<ChildHolder>>> pair;

    /**
     * The player is released in its completion listener, and only then is the activity started, so
     * the screen opens after the sound finishes.
     */
    private void soundCoin() {

        if (!SoundHandler.getInstance(context).isSoundOn()) { performStartActivity(); return; }
        MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.coin);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(false);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                performStartActivity();
            }
        });
        mediaPlayer.start();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required by Android when startActivity is called from a context
     * that is not an Activity.
     */
    private void performStartActivity() {

        Intent intent = new Intent(context, ActivityPunti.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
