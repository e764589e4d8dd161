/*
 * Collects the card number of the friend who referred the user and returns it to the calling
 * activity. The number is validated only for being non-empty, from either the OK button or the
 * keyboard's done action. On success, returnResult puts it in the "it.performer.yes.amico.card"
 * extra with RESULT_OK and closes the screen; the home button closes without a result.
 */
package it.performer.smartnetcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import it.performer.Utilities.SMActionBarHandler;

public class ActivityRegistrationAmico extends Activity implements View.OnClickListener {

    // UI elements
    private View viewRegForm;
    private EditText editTextRegAmicoCard;

    /**
     * Holds the last text read by checkNumberCard. The "0" default is never returned, because an
     * empty field blocks returnResult.
     */
    private String strCardAmico = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_amico);

        SMActionBarHandler.bar(this, R.string.ACT_REG_TITLE, R.drawable.background_action_bar, true);

        configViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    /*****************************************************************************************************************************************
     * GUI
     ****************************************************************************************************************************************/

    private void configViews() {
        viewRegForm = findViewById(R.id.layRegForm);
        editTextRegAmicoCard = (EditText) findViewById(R.id.editTextRegAmicoCard);

        // Handles the keyboard action: either the custom action id or the standard done action
        // validates the card. Returning true consumes the event, while false leaves other actions
        // to the default handling.
        editTextRegAmicoCard.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.editTextImeRegAmico || id == EditorInfo.IME_ACTION_DONE) {
                    checkNumberCard();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.buttonRegAmicoOk).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonRegAmicoOk:
                checkNumberCard();
                break;
        }
    }

    public void checkNumberCard() {
        // Hide keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(viewRegForm.getWindowToken(), 0);

        // Reset errors.
        editTextRegAmicoCard.setError(null);

        // Any non-empty text is accepted; no format or length check is made.
        strCardAmico = editTextRegAmicoCard.getText().toString();

        boolean cancel = false;
        View focusView = null;

        /* VALIDITY CONTROLS */

        // CARD

        if (TextUtils.isEmpty(strCardAmico)) {
            editTextRegAmicoCard.setError(getString(R.string.ACT_REG_MESS_ERR_FIELD_REQUIRED));
            focusView = editTextRegAmicoCard;
            cancel = true;
        }

        // On error the field shows an inline message and takes focus, and a dialog explains the
        // problem. The activity stays open so the user can retry.
        if (cancel) {
            // There was an error; don't return a result and focus the form field with the error.
            if (focusView != null) {
                focusView.requestFocus();
            }

            new AlertDialog.Builder(this).
                            setIcon(android.R.drawable.ic_dialog_alert).
                            setTitle(getString(R.string.ALERT_CARD_TITLE_DATI_INCOMPLETI)).
                            setMessage(getString(R.string.ALERT_CARD_MESS_COMPLETA_DATI)).
                            setNeutralButton(getString(R.string.OK),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.cancel();
                                                }
                                            }).
                            show();
        } else {
            returnResult();
        }
    }

    private void returnResult() {
        // The extra key must match the one ActivityRegistration reads in onActivityResult, where
        // the value is kept as strCardAmico.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("it.performer.yes.amico.card", strCardAmico);

        setResult(RESULT_OK, returnIntent);
        finish();
    }

}
