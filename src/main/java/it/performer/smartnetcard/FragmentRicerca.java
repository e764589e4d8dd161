/*
 * Runs a two-phase server search on the text typed into the field: the points-of-sale table is
 * queried first, and the products table after it. Each phase starts from the previous phase's
 * success callback, and isSecondRequest records which phase is answering. Each successful phase
 * stores its list in a field. After the second phase, both lists are handed as parcelable arrays
 * to a results fragment pushed on the back stack. onPause cancels the latest request and hides the
 * progress bar, so a search interrupted by leaving the screen does not continue.
 */
package it.performer.smartnetcard;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.performer.Utilities.Log;
import it.performer.smartnetcard.JSON.Prodotto;
import it.performer.smartnetcard.JSON.PuntoVendita;
import it.performer.smartnetcard.Server.DataRequest;
import it.performer.smartnetcard.Server.ResponseContainer;
import it.performer.smartnetcard.Server.ServerAlert;
import it.performer.smartnetcard.Server.ServerDataCollector;
import it.performer.smartnetcard.Server.ServerDataCollectorHandler;
import it.performer.smartnetcard.Server.ServerRequestParams;

import java.util.ArrayList;
import java.util.List;

public class FragmentRicerca extends Fragment implements View.OnClickListener {

    /**
     * Also used as the Bundle key under which checkSavedState is saved and restored.
     */
    public String FRAGMENT_TAG = "fragmentRicerca";
    /**
     * Value sent as "tabellaDiRiferimento" in the first phase; TAG_WEB_PRODOTTI is sent in the
     * second.
     */
    public String TAG_WEB_PUNTI_VENDITA = "web_puntiVendita";
    public String TAG_WEB_PRODOTTI = "web_prodotti";

    /**
     * This class only restores this value in onActivityCreated and writes it back in
     * onSaveInstanceState.
     */
    int checkSavedState = 0;

    private EditText editTextCerca;
    private Button btnRicCerca;
    private ProgressBar progressBarRicerca;

    /**
     * A new collector replaces this one on every request, so after phase two starts, only that
     * request can be cancelled from onPause.
     */
    private ServerDataCollector serverDataCollector;

    /**
     * Both lists keep the result of the last phase that answered esito "0". A new search
     * overwrites each list only when its own phase succeeds.
     */
    private List<PuntoVendita> listPuntiVendita;
    private List<Prodotto> listProdotti;

    // the search is done in two steps: first the points of sale, then the products
    private boolean isSecondRequest = false;

    /**
     * Set in onActivityCreated; onResume and every request method below read it, so they rely on
     * that callback having run first.
     */
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without attaching to the container; the progress bar starts hidden and is shown
        // only while a search runs.
        View rootView = inflater.inflate(R.layout.fragment_ricerca, container, false);
        assert rootView != null;

        editTextCerca = (EditText) rootView.findViewById(R.id.editTextRicerca);
        btnRicCerca = (Button) rootView.findViewById(R.id.btnRicerca);
        progressBarRicerca = (ProgressBar) rootView.findViewById(R.id.progressBarRicerca);
        progressBarRicerca.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        if (savedInstanceState != null) {
            checkSavedState = savedInstanceState.getInt(FRAGMENT_TAG, 0); //key, defaultValue
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Called on every resume so the Up handler in onOptionsItemSelected receives home clicks.
        setHasOptionsMenu(true);
        ActionBar actionBar = activity.getActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(activity.getString(R.string.FRAG_RIC_TITLE));

        btnRicCerca.setOnClickListener(this);

        editTextCerca.setFocusable(true);
        editTextCerca.setFocusableInTouchMode(true);
        editTextCerca.requestFocus();

        editTextCerca.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                // Accepts either the custom IME action id from resources or DONE. Any other action
                // returns false, so the keyboard's default handling still applies.
                if (id == R.id.editTextImeRicerca || id == EditorInfo.IME_ACTION_DONE) {
                    performSearchRequest();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // serverDataCollector is still null if no search has been started since the fragment was
        // created. A cancelled search answers nothing, so its progress bar goes here.
        if (serverDataCollector != null)
            serverDataCollector.cancelAsyncTasks();
        progressBarRicerca.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes back whatever value was restored, or 0 if none was.
        outState.putInt(FRAGMENT_TAG, checkSavedState); //key, value
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds no items; only the action bar home button is handled below.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up on the results is theirs: they pop back to this form.
                if (getFragmentManager().getBackStackEntryCount() > 0) return false;
                // With nothing on the back stack, Up closes the hosting activity instead of
                // leaving this form.
                activity.finish();
                break;
        }

        // Returns true for every other item, including ones not handled here.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRicerca: {
                performSearchRequest();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Entry point for both the button and the keyboard action.
     */
    private void performSearchRequest() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextCerca.getWindowToken(), 0);

        progressBarRicerca.setVisibility(View.VISIBLE);
        // Resetting the flag makes every new search start at the points-of-sale phase, even if a
        // previous search stopped between phases.
        isSecondRequest = false;
        performServerDataRequest(TAG_WEB_PUNTI_VENDITA);
    }

    /**
     * The field's text is read when each request is built. For "pizza", phase one sends
     * web_puntiVendita/pizza and phase two sends web_prodotti/pizza, unless the field was edited
     * in between.
     */
    private void performServerDataRequest(String referimento) {
        ServerRequestParams params = new ServerRequestParams(activity);
        params.put("tabellaDiRiferimento", referimento);
        params.put("stringaDiRicerca", editTextCerca.getText().toString());

        serverDataCollector = new ServerDataCollector();
        serverDataCollector.executeAsyncHttpRequest(DataRequest.Type.Ricerca, params, new RequestResponseCallback());
    }

    /**
     * The alert appears only when both lists are null. A non-null empty list still opens the
     * results screen.
     */
    private void performFragmentSegue() {
        if (listPuntiVendita == null && listProdotti == null)
            new ServerAlert(activity, getString(R.string.ALERT_SERV_NO_SEARCH_RESULT)).show();
        else {
            Bundle args = new Bundle();
            // Copied into new ArrayLists because putParcelableArrayList takes an ArrayList. The
            // keys must match the ones FragmentRicercaResult reads.
            if (listPuntiVendita != null)
                args.putParcelableArrayList("it.performer.yes.punto_vendita.list", new ArrayList<PuntoVendita>(listPuntiVendita));
            if (listProdotti != null)
                args.putParcelableArrayList("it.performer.yes.product.list", new ArrayList<Prodotto>(listProdotti));

            FragmentRicercaResult fragmentRicercaResult = new FragmentRicercaResult();
            fragmentRicercaResult.setArguments(args);

            // Added over this form rather than replacing it, and recorded on the back stack. Back
            // or Up pops to the form, and onOptionsItemSelected here returns false while that
            // entry exists.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                            R.animator.slide_in_left, R.animator.slide_out_right)
                    .add(R.id.fragRicerca, fragmentRicercaResult,
                            fragmentRicercaResult.FRAGMENT_TAG)
                    .addToBackStack(fragmentRicercaResult.FRAGMENT_TAG)
                    .commit();
        }
    }

    private class RequestResponseCallback extends ServerDataCollectorHandler {

        @Override
        public void successServerDataCollector(ResponseContainer responseContainer) {
            // Any esito other than "0" is only logged and ends the search. No alert is shown; the
            // next search starts again from the first phase.
            if (responseContainer.getSnc_esito().equals("0")) {

                // Flag false means this answer belongs to the points-of-sale phase. That phase
                // flips the flag and chains the products request; the products phase resets the
                // flag and shows results.
                if (!isSecondRequest) {
                    isSecondRequest = true;
                    // The container's request type is set before its data list is read, in each
                    // phase.
                    responseContainer.setDataRequestType(DataRequest.Type.ListaPuntiVendita);
                    listPuntiVendita = responseContainer.getSnc_dati_list();
                    performServerDataRequest(TAG_WEB_PRODOTTI);
                } else {
                    isSecondRequest = false;
                    responseContainer.setDataRequestType(DataRequest.Type.ListaProdotti);
                    listProdotti = responseContainer.getSnc_dati_list();
                    progressBarRicerca.setVisibility(View.GONE);
                    performFragmentSegue();
                }

            } else {
                // The progress bar is hidden here because no further phase will run for this
                // search.
                Log.i("RequestResponseListener Error, esito: " + responseContainer.getSnc_descrizione_esito());
                progressBarRicerca.setVisibility(View.GONE);
            }
        }

        @Override
        public void failureServerDataCollector(final String response) {
            // Unlike a non-zero esito, a transport failure also shows an alert. The phase flag is
            // left as is, and performSearchRequest resets it.
            Log.i("RequestResponseListener Error, esito: " + response);
            progressBarRicerca.setVisibility(View.GONE);
            new ServerAlert(activity, getString(R.string.ALERT_SERV_MESS_ERR_SERVER)).show();
        }

    }

}
