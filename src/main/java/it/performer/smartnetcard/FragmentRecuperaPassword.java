/*
 * Lets the user ask for a password resend by e-mail. The field is prefilled from CardHandler; a
 * send checks it locally and, if it passes, posts a ReinvioPassword request through a new
 * ServerDataCollector. Every outcome, success or failure, ends in one alert whose OK button pops
 * this fragment off the back stack. onPause cancels the collector's pending async work.
 */
package it.performer.smartnetcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import it.performer.Utilities.Log;
import it.performer.smartnetcard.Handlers.CardHandler;
import it.performer.smartnetcard.Server.DataRequest;
import it.performer.smartnetcard.Server.ResponseContainer;
import it.performer.smartnetcard.Server.ServerDataCollector;
import it.performer.smartnetcard.Server.ServerDataCollectorHandler;
import it.performer.smartnetcard.Server.ServerRequestParams;

public class FragmentRecuperaPassword extends Fragment {

    protected String FRAGMENT_TAG = "fragmentRecuperaPassword";

    private String mEmail;
    private EditText mEmailView;

    private Activity activity;

    /**
     * This field stays null until the first valid send, and each send replaces it with a new
     * collector.
     */
    private ServerDataCollector serverDataCollector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        setHasOptionsMenu(true);
        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getActionBar().setTitle(getString(R.string.ACT_LOG_TITLE));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recupera_password, container, false);
        assert view != null;

        // The stored e-mail is shown so the user can confirm or edit it; recuperaPassword rereads
        // the value actually sent from the field.
        mEmail = CardHandler.getInstance(activity).getEmail();
        mEmailView = (EditText) view.findViewById(R.id.editTextLoginEmail);
        mEmailView.setText(mEmail);

        mEmailView.requestFocus();

        view.findViewById(R.id.btnRecPassInvia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recuperaPassword();
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.getFragmentManager().popBackStackImmediate();
                break;
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers leaving the screen before any request was sent.
        if (serverDataCollector != null) {
            serverDataCollector.cancelAsyncTasks();
        }
    }

    public void recuperaPassword() {

        // Reset errors.
        mEmailView.setError(null);

        // Store the value at the time of the request.
        mEmail = mEmailView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for an empty or invalid e-mail field.
        if (TextUtils.isEmpty(mEmail)) {
            mEmailView.setError(getString(R.string.ACT_LOG_MESS_ERR_FIELD_REQUIRED));
            focusView = mEmailView;
            cancel = true;
        } else if (!mEmail.contains("@")) {
            mEmailView.setError(getString(R.string.ACT_LOG_MESS_ERR_EMAIL));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't send the request and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            ServerRequestParams params = new ServerRequestParams(activity);
            // The request sends the e-mail together with solo_attivazioner set to "0".
            params.put("cliente_email", mEmail);
            params.put("solo_attivazioner", "0");

            serverDataCollector = new ServerDataCollector();
            // The callback runs after the response arrives; the fragment does not wait here, so
            // the user can leave before it answers.
            serverDataCollector.executeAsyncHttpRequest(DataRequest.Type.ReinvioPassword, params, new LoginRequestCallback());
        }
    }

    private class LoginRequestCallback extends ServerDataCollectorHandler {

        public void successServerDataCollector(ResponseContainer container) {

            // A snc_esito of "0" counts as success; any other value shows the same negative
            // message as a transport failure.
            if (container.getSnc_esito().equals("0")) {
                showAlertWithMessage(getString(R.string.ALERT_FRAG_REC_PASS_ESITO_POSITIVO));
            } else {
                showAlertWithMessage(getString(R.string.ALERT_FRAG_REC_PASS_ESITO_NEGATIVO));
            }
        }

        public void failureServerDataCollector(String response) {

            // The raw failure response only goes to the log; the user sees the generic negative
            // alert.
            Log.i("Recupera Password Error: " + response);
            showAlertWithMessage(getString(R.string.ALERT_FRAG_REC_PASS_ESITO_NEGATIVO));
        }
    }

    private void showAlertWithMessage(String message) {
        new AlertDialog.Builder(activity)
        .setTitle(getString(R.string.ALERT_FRAG_REC_PASS_TITLE))
        .setMessage(message)
        .setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing the alert pops the back stack, so the user leaves this screen after
                // any outcome.
                activity.getFragmentManager().popBackStackImmediate();
            }
        })
        .show();
    }
}
