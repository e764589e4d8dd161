/*
 * Loads the user's purchase list from the server each time the fragment resumes and shows the
 * points as an expandable list. performServerDataRequest shows a loading message and asks a
 * ServerDataCollector for the purchase list. PuntiRequestCallback takes the reply and, on success,
 * hands it to a PuntiAsyncTask that builds the group and child maps off the main thread.
 * PuntiAsyncTaskResponse then hides the message and installs a PuntiAmiciBaseAdapter. These steps
 * share the collector, task and looperHandler fields, and onPause hides the message and cancels
 * the collector and the task.
 */
package it.performer.smartnetcard.Punti;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import it.performer.Utilities.Log;
import it.performer.Utilities.LooperHandler;
import it.performer.Utilities.SMActionBarHandler;
import it.performer.smartnetcard.ActivityTabBar;
import it.performer.smartnetcard.R;
import it.performer.smartnetcard.Server.DataRequest;
import it.performer.smartnetcard.Server.ResponseContainer;
import it.performer.smartnetcard.Server.ServerDataCollector;
import it.performer.smartnetcard.Server.ServerDataCollectorHandler;
import it.performer.smartnetcard.Server.ServerRequestParams;

import java.util.List;
import java.util.Map;

public class FragmentCardPunti extends Fragment {

    // TAG del Fragment
    public String FRAGMENT_TAG = "fragmentCardPunti";

    /**
     * Set in onCreate by casting the host activity, so the host must be an ActivityTabBar or the
     * cast throws ClassCastException.
     */
    private ActivityTabBar activity;
    private ExpandableListView expandableListView;

    // Server Request
    private ServerDataCollector serverDataCollector;
    private LooperHandler looperHandler;

    // Task
    private PuntiAsyncTask puntiAsyncTask;

    // Valore conservato nello stato salvato del fragment
    int checkSavedState = 0;

    // Flag per mostrare solo i punti nuovi degli amici
    boolean soloPuntiNuovi = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            // Reads back the value that onSaveInstanceState stored under the same FRAGMENT_TAG
            // key, and falls back to 0 on a first creation.
            checkSavedState = savedInstanceState.getInt(FRAGMENT_TAG, 0);
        }

        // Activity
        activity = (ActivityTabBar) getActivity();
        SMActionBarHandler.bar(this, getString(R.string.LABEL_PUNTI), R.drawable.background_action_bar, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_expandable, container, false);

        // UI
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including a return from the back stack, so the list is reloaded
        // each time the fragment becomes visible.
        performServerDataRequest();
    }

    @Override
    public void onPause() {
        super.onPause();

        // A task cancelled here never delivers onFinish, so the loading message is hidden here.
        // The collector is dropped so the next resume builds a new one.
        showLooperHandler(false);
        if(puntiAsyncTask != null){
            // cancel(true) stops the parse task so that its onFinish is not delivered to this
            // paused fragment.
            puntiAsyncTask.cancel(true);
        }

        if(serverDataCollector != null){
            serverDataCollector.cancelAsyncTasks();
            serverDataCollector = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores checkSavedState under FRAGMENT_TAG so that onCreate can read it back after the
        // fragment is recreated.
        outState.putInt(FRAGMENT_TAG, checkSavedState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button pops this fragment off the back stack at once, rather than queuing
                // the pop.
                getFragmentManager().popBackStackImmediate();
                break;
        }
        // Returns true for every item, so each selection is treated as handled here.
        return true;
    }

    /**
     * Gestione Server Data Collector.
     */

    private void performServerDataRequest() {
        // The loading message is shown before the request starts and hidden in
        // PuntiAsyncTaskResponse.onFinish, on an error reply or failure, or on pause.
        showLooperHandler(true);
        // Each request gets a new collector, because onPause sets this field to null.
        serverDataCollector = new ServerDataCollector();
        serverDataCollector.executeAsyncHttpRequest(DataRequest.Type.ListaAcquistiCard, new ServerRequestParams(activity), new PuntiRequestCallback());
    }

    private void showLooperHandler(boolean show) {
        if (show) {
            // Each show creates a new handler on the main looper, and the later hide message goes
            // through this same field.
            looperHandler = new LooperHandler(Looper.getMainLooper(), activity);
            // Carico il messaggio da visualizzare
            Message msg = looperHandler.obtainMessage(LooperHandler.SHOW_PROGRESS);
            msg.obj = getString(R.string.ALERT_CARICA_PUNTI_IN_CORSO);
            looperHandler.sendMessage(msg);
        } else if (looperHandler != null) {
            Message msg = looperHandler.obtainMessage(LooperHandler.HIDE_PROGRESS);
            looperHandler.sendMessage(msg);
        }
    }

    /**
     * Risposta da parte del server.
     */

    private class PuntiRequestCallback extends ServerDataCollectorHandler {
        @Override
        public void successServerDataCollector(ResponseContainer responseContainer) {

            // An esito of "0" marks success; any other value is treated as a server error, and its
            // description is shown to the user.
            if (responseContainer.getSnc_esito().equals("0")) {
                // ok
                puntiAsyncTask = new PuntiAsyncTask(activity, soloPuntiNuovi, new PuntiAsyncTaskResponse());
                // The parse runs off the main thread, and the loading message stays on screen
                // until PuntiAsyncTaskResponse.onFinish hides it.
                puntiAsyncTask.execute(responseContainer);
            } else {
                // errore
                Log.i("Lista Acquisti Error, esito: " + responseContainer.getSnc_descrizione_esito());
                showLooperHandler(false);
                new AlertDialog.Builder(activity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.ALERT_CARICA_PUNTI_TITLE))
                        .setMessage(responseContainer.getSnc_descrizione_esito())
                        .setNeutralButton(getString(R.string.OK), null)
                        .show();
            }
        }

        @Override
        public void failureServerDataCollector(String response) {
            Log.i("Lista Acquisti Error, esito: " + response);
            showLooperHandler(false);
            // A transport failure shows a fixed message; the raw response goes only to the log.
            new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.ALERT_CARICA_PUNTI_TITLE))
                    .setMessage(getString(R.string.ALERT_CARICA_PUNTI_MESS_ERR_SERVER))
                    .setNeutralButton(getString(R.string.OK), null)
                    .show();
        }
    }

    /**
     * Risposta da parte dei task con il risultato dei parse.
     */

    private class PuntiAsyncTaskResponse implements PuntiAsyncTask.Response {
        @Override
        public void onFinish(Pair<Map<PuntiEnum, ParentHolder>, Map<PuntiEnum, List<ChildHolder>>> result) {
            showLooperHandler(false);

            // The task returns null when it finds itself cancelled, and a null result leaves the
            // current adapter as it is.
            if(result != null) {
                // Imposto l'adapter
                PuntiAmiciBaseAdapter adapter = new PuntiAmiciBaseAdapter(activity, result.first, result.second, false);
                expandableListView.setAdapter(adapter);
            }
        }
    }
}
