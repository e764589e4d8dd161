/*
 * Drives the sign-up screen. The user fills a form, picks a birth date in a date picker dialog,
 * chooses a gender radio button and says how they heard of the service. On the register button,
 * attemptRegister validates every field, then posts the values through a ServerDataCollector whose
 * RegistrationRequestCallback reports back. Choosing the friend option opens
 * ActivityRegistrationAmico for a result, and the returned card number is kept in strCardAmico
 * until the request is built. Form values live in fields shared by the click handlers, the date
 * callback and the async callback, so strEmail and strPassword are still available to save as
 * credentials when the server answers.
 */
package it.performer.smartnetcard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import it.performer.Utilities.Log;
import it.performer.Utilities.PdfFileLoader;
import it.performer.Utilities.SMActionBarHandler;
import it.performer.smartnetcard.Handlers.ActivityResultHandler;
import it.performer.smartnetcard.Handlers.CardHandler;
import it.performer.smartnetcard.Handlers.CittaRifHandler;
import it.performer.smartnetcard.Server.DataRequest;
import it.performer.smartnetcard.Server.ResponseContainer;
import it.performer.smartnetcard.Server.ServerDataCollector;
import it.performer.smartnetcard.Server.ServerDataCollectorHandler;
import it.performer.smartnetcard.Server.ServerRequestParams;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class ActivityRegistration extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    // UI elements
    private View viewRegForm;
    /**
     * viewRegForm and viewRegStatus are cross-faded by showProgress: the form is hidden while a
     * request runs, and the status panel with textViewStatusMessage is shown instead.
     */
    private View viewRegStatus;
    private TextView textViewStatusMessage;

    private EditText editTextRegNome;
    private EditText editTextRegCognome;
    private EditText editTextRegDataNascita;
    private EditText editTextRegProfessione;
    private EditText editTextRegCap;
    private EditText editTextRegEmail;
    private EditText editTextRegPassword;
    private RadioGroup radioGroupRegSesso;
    private CheckBox checkBoxRegWeb;
    private CheckBox checkBoxRegAmico;
    private CheckBox checkBoxRegPrivacy;
    private CheckBox checkBoxRegUso;

    /**
     * Server Data Collector
     */
    private ServerDataCollector serverDataCollector;

    /**
     * Misc
     */
    private GregorianCalendar calendarBirthday;
    /**
     * Kept as fields rather than locals because RegistrationRequestCallback runs after
     * attemptRegister returns, and on success it saves exactly these values as credentials.
     */
    private String strEmail, strPassword;
    /**
     * "M" or "F", set only by onCheckedChanged; stays null until a gender button is checked, which
     * attemptRegister requires before sending anything.
     */
    private String strSesso;
    /**
     * Sent as app_conoscenza; it is "Altro" unless the friend option was picked last, in which
     * case it becomes "Da un amico".
     */
    private String strConoscenza = "Altro";
    /**
     * Friend card number sent as app_cardAmico. "0" means none; it is restored whenever the web
     * option is picked and replaced by the value returned from ActivityRegistrationAmico.
     */
    private String strCardAmico = "0";

    /**
     * Created only in loginWithFacebook; onActivityResult checks it for null before forwarding
     * results to it.
     */
    SimpleFacebook simpleFacebook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        SMActionBarHandler.bar(this, R.string.ACT_REG_TITLE, R.drawable.background_action_bar, true);

        // configViews must run after setContentView because it looks up every view in that layout,
        // and all other handlers assume these fields are already bound.
        configViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null until the first registration attempt; a request still running is cancelled when the
        // activity is destroyed.
        if (serverDataCollector != null) {
            serverDataCollector.cancelAsyncTasks();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar home item is handled, and it closes the screen without a result.
        // True is returned for every item, so none is passed on to the superclass.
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
        // Binds each view and wires the date field and the gender group to this activity's
        // listeners. The two "how did you hear" check boxes get a shared listener that makes them
        // act as a single choice. The privacy and terms check boxes get no listener; they are only
        // read when registering.
        viewRegForm = findViewById(R.id.layRegForm);
        viewRegStatus = findViewById(R.id.layRegStatus);
        textViewStatusMessage = (TextView) findViewById(R.id.txtViewRegStatusMess);

        editTextRegNome = (EditText) findViewById(R.id.editTextRegNome);
        editTextRegCognome = (EditText) findViewById(R.id.editTextRegCognome);
        editTextRegDataNascita = (EditText) findViewById(R.id.editTextRegDataNascita);
        editTextRegDataNascita.setOnClickListener(this);
        editTextRegProfessione = (EditText) findViewById(R.id.editTextRegProfessione);
        editTextRegCap = (EditText) findViewById(R.id.editTextRegCap);
        editTextRegEmail = (EditText) findViewById(R.id.editTextRegEmail);
        editTextRegPassword = (EditText) findViewById(R.id.editTextRegPassword);

        radioGroupRegSesso = (RadioGroup) findViewById(R.id.radioGroupRegSesso);
        radioGroupRegSesso.setOnCheckedChangeListener(this);

        checkBoxRegWeb = (CheckBox) findViewById(R.id.checkBoxRegWeb);
        checkBoxRegAmico = (CheckBox) findViewById(R.id.checkBoxRegAmico);

        // A CheckBox toggles itself before its click listener runs. checkBoxListenerHandler then
        // overrides that toggle, so the clicked box ends up checked even when the click had
        // unchecked it.
        View.OnClickListener mLisClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBoxListenerHandler(v.getId());
            }
        };

        checkBoxRegWeb.setOnClickListener(mLisClick);
        checkBoxRegAmico.setOnClickListener(mLisClick);

        checkBoxRegPrivacy = (CheckBox) findViewById(R.id.checkBoxRegPrivacy);

        checkBoxRegUso = (CheckBox) findViewById(R.id.checkBoxRegUso);

        findViewById(R.id.imgBtnRegAmico).setOnClickListener(this);
        findViewById(R.id.btnRegPrivacy).setOnClickListener(this);
        findViewById(R.id.btnRegUso).setOnClickListener(this);
        findViewById(R.id.btnRegYesReg).setOnClickListener(this);
    }

    /**
     * Makes the two check boxes mutually exclusive: both are cleared, then only the one named by
     * checkboxId is checked and its source values are set. For example, picking web after a friend
     * card "12345" was returned resets strCardAmico to "0", so that card is not sent. Any other id
     * leaves both boxes unchecked and the values unchanged.
     */
    private void checkBoxListenerHandler(int checkboxId) {
        checkBoxRegWeb.setChecked(false);
        checkBoxRegAmico.setChecked(false);

        switch (checkboxId) {
            case R.id.checkBoxRegWeb:
                checkBoxRegWeb.setChecked(true);

                strConoscenza = "Altro";
                strCardAmico = "0";
                break;
            case R.id.checkBoxRegAmico:
                checkBoxRegAmico.setChecked(true);

                // strCardAmico is not touched here. It keeps its previous value until
                // ActivityRegistrationAmico returns RESULT_OK, so backing out of that screen
                // leaves "0" (or an earlier card) while the friend box stays checked.
                strConoscenza = "Da un amico";

                startAmicoActivity();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the views registered in configViews. The two document buttons
        // open the named PDF ("privacy" or "regolamento") through PdfFileLoader, and the register
        // button starts validation.
        switch (v.getId()) {
            case R.id.editTextRegDataNascita:
                showDatePickerDialog();
                break;

            case R.id.imgBtnRegWeb:
                checkBoxListenerHandler(R.id.checkBoxRegWeb);
                break;
            case R.id.imgBtnRegAmico:
                // the handler already opens the friend card activity
                checkBoxListenerHandler(R.id.checkBoxRegAmico);
                break;
            case R.id.btnRegPrivacy:
                PdfFileLoader pdfFLoader = new PdfFileLoader(this);
                pdfFLoader.preparePdfLoader("privacy");
                break;
            case R.id.btnRegUso:
                PdfFileLoader pdfFLoaderR = new PdfFileLoader(this);
                pdfFLoaderR.preparePdfLoader("regolamento");
                break;
            case R.id.btnRegYesReg:
                attemptRegister();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id, including -1 when the group is cleared, leaves strSesso unchanged.
        // radioGroupRegSesso.check() in compileWithFacebookInfo also goes through here, so a
        // prefilled gender sets strSesso too.
        switch (checkedId) {
            case R.id.radioButtonRegSessoM:
                strSesso = "M";
                break;

            case R.id.radioButtonRegSessoF:
                strSesso = "F";
                break;
        }
    }

    @SuppressLint("ValidFragment")
    public void showDatePickerDialog() {
        // An anonymous DatePickerFragment subclass writes straight into this activity's fields,
        // which is why lint's ValidFragment check is suppressed on this method.
        DialogFragment dateFragment = new DatePickerFragment() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based, as are GregorianCalendar's, so month passes
                // through unchanged. This calendar, not the text field, is what attemptRegister
                // checks and formats.
                calendarBirthday = new GregorianCalendar(year, month, day);

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ITALIAN);
                sdf.setCalendar(calendarBirthday);
                // Shows the date as day-month-year: picking 5 March 1990 (month 2) displays
                // "05-03-1990", while attemptRegister later sends "1990-03-05".
                editTextRegDataNascita.setText(sdf.format(calendarBirthday.getTime()));
            }
        };

        dateFragment.show(getFragmentManager(), "datePicker");
    }

    private void startAmicoActivity() {
        Intent i = new Intent(this, ActivityRegistrationAmico.class);
        // The request code lets onActivityResult tell this result apart from the Facebook login
        // result.
        startActivityForResult(i, ActivityResultHandler.ActivityRegistrationAmicoResult);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ActivityResultHandler.ActivityRegistrationAmicoResult:
                // Only a RESULT_OK carrying the card extra replaces strCardAmico; a cancel leaves
                // the previous value. ActivityRegistrationAmico sets that extra on every
                // RESULT_OK, and the key must match the one it uses.
                if (resultCode == RESULT_OK && data.getStringExtra("it.performer.yes.amico.card") != null) {
                    strCardAmico = data.getStringExtra("it.performer.yes.amico.card");

                    Log.i("CARD AMICO: " + strCardAmico);
                }
                break;

            case ActivityResultHandler.ActivityFacebookResult:
                // Forwards the login activity's result to SimpleFacebook so its OnLoginListener
                // fires. This is skipped when no login was started from this instance.
                if (simpleFacebook != null) {
                    simpleFacebook.onActivityResult(requestCode, resultCode, data);
                }

                Log.i("Facebook : Logged");
                break;
        }
    }

    /*****************************************************************************************************************************************
     * FACEBOOK
     ****************************************************************************************************************************************/

    private void loginWithFacebook() {
        // Requests the email and birthday permissions, because compileWithFacebookInfo reads the
        // email and birth date from the profile.
        Permission[] permissions = new Permission[]{
                Permission.EMAIL,
                Permission.USER_BIRTHDAY
        };

        /**
         * All you need to do is create new configuration and provide it to SimpleFacebook object as default configuration.
         * After that all the behavior of operations will be as you defined in configuration.
         */
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder().
                        setPermissions(permissions).
                        build();

        SimpleFacebook.setConfiguration(configuration);

        simpleFacebook = SimpleFacebook.getInstance(this);

        // If a session already exists, the login step is skipped and the profile is fetched
        // directly. Otherwise the profile is fetched only from onLogin, and cancel, exception and
        // failure only log.
        if (!simpleFacebook.isLogin()) {
            simpleFacebook.login(new OnLoginListener() {
                @Override
                public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
                    Log.i("Facebook Login Loged");
                    getProfileFacebook();
                }

                @Override
                public void onCancel() {
                    Log.i("Facebook Login onCancel");
                }

                @Override
                public void onException(Throwable throwable) {
                    Log.i("Facebook Login onException");
                    throwable.printStackTrace();
                }

                @Override
                public void onFail(String reason) {
                    Log.i("Facebook Login onFail: " + reason);
                }
            });
        } else {
            getProfileFacebook();
        }
    }

    private void getProfileFacebook() {
        // The profile arrives asynchronously in onComplete, which fills the form; the other
        // callbacks only log.
        simpleFacebook.getProfile(new OnProfileListener() {
            @Override
            public void onComplete(Profile profile) {
                Log.i("Facebook getProfile onComplete");
                compileWithFacebookInfo(profile);
            }

            @Override
            public void onThinking() {
                Log.i("Facebook getProfile onThinking");
            }

            @Override
            public void onException(Throwable throwable) {
                Log.i("Facebook getProfile onException");
                throwable.printStackTrace();
            }

            @Override
            public void onFail(String reason) {
                Log.i("Facebook getProfile onFail: " + reason);
            }
        });
    }

    private void compileWithFacebookInfo(Profile profile) {
        editTextRegNome.setText(profile.getFirstName());
        editTextRegCognome.setText(profile.getLastName());

        // Reorders the slash-separated birthday by swapping its first two parts: "01/31/1990"
        // becomes "31/01/1990".
        String[] aData = profile.getBirthday().split("/");
        editTextRegDataNascita.setText(aData[1] + "/" + aData[0] + "/" + aData[2]);

        // Any gender other than "male" checks the female button. check() fires onCheckedChanged,
        // which then sets strSesso.
        radioGroupRegSesso.check(profile.getGender().equals("male") ? R.id.radioButtonRegSessoM :
                R.id.radioButtonRegSessoF);

        editTextRegEmail.setText(profile.getEmail());
    }

    /*****************************************************************************************************************************************
     * REGISTER
     ****************************************************************************************************************************************/

    public void attemptRegister() {
        // Hide keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the form's window token before inline errors, the dialog or the
        // progress panel are shown.
        imm.hideSoftInputFromWindow(viewRegForm.getWindowToken(), 0);

        // Reset errors.
        editTextRegNome.setError(null);
        editTextRegCognome.setError(null);
        editTextRegDataNascita.setError(null);
        editTextRegProfessione.setError(null);
        editTextRegCap.setError(null);
        editTextRegEmail.setError(null);
        editTextRegPassword.setError(null);

        // Store values at the time of the registration attempt.
        String strNome = editTextRegNome.getText().toString();
        String strCognome = editTextRegCognome.getText().toString();
        String strProfessione = editTextRegProfessione.getText().toString();
        String strCap = editTextRegCap.getText().toString();
        strEmail = editTextRegEmail.getText().toString();
        strPassword = editTextRegPassword.getText().toString();
        String strDataNascita = "";

        // cancel collects every failure so that all field errors show at once. focusView is
        // overwritten by each failing field check, and the checks run from password back to name.
        // So the focused field is the last failing one in that order: for example, name when both
        // name and password fail.
        boolean cancel = false;
        View focusView = null;

        /* VALIDITY CONTROLS */

        // PASSWORD

        if (TextUtils.isEmpty(strPassword)) {
            editTextRegPassword.setError(getString(R.string.ACT_REG_MESS_ERR_PASS_WRONG));
            focusView = editTextRegPassword;
            cancel = true;
        } else if (strPassword.length() < 8) {
            editTextRegPassword.setError(getString(R.string.ACT_REG_MESS_ERR_PASS_SHORT));
            focusView = editTextRegPassword;
            cancel = true;
        }

        // EMAIL

        if (TextUtils.isEmpty(strEmail)) {
            editTextRegEmail.setError(getString(R.string.ACT_REG_MESS_ERR_FIELD_REQUIRED));
            focusView = editTextRegEmail;
            cancel = true;
        } else if (!strEmail.contains("@")) {
            editTextRegEmail.setError(getString(R.string.ACT_REG_MESS_ERR_EMAIL));
            focusView = editTextRegEmail;
            cancel = true;
        }

        // BIRTHDAY

        if (calendarBirthday != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALIAN);
            sdf.setCalendar(calendarBirthday);
            strDataNascita = sdf.format(calendarBirthday.getTime());
        } else if (TextUtils.isEmpty(strDataNascita)) {
            editTextRegDataNascita.setError(getString(R.string.ACT_REG_MESS_ERR_FIELD_REQUIRED));
            focusView = editTextRegDataNascita;
            cancel = true;
        }

        // CAP

        if (TextUtils.isEmpty(strCap)) {
            editTextRegCap.setError(getString(R.string.ACT_REG_MESS_ERR_FIELD_REQUIRED));
            focusView = editTextRegCap;
            cancel = true;
        }

        // SURNAME

        if (TextUtils.isEmpty(strCognome)) {
            editTextRegCognome.setError(getString(R.string.ACT_REG_MESS_ERR_FIELD_REQUIRED));
            focusView = editTextRegCognome;
            cancel = true;
        } else if (strCognome.length() < 3) {
            editTextRegCognome.setError(getString(R.string.ACT_REG_MESS_ERR_FIELD_SHORT));
            focusView = editTextRegCognome;
            cancel = true;
        }

        // NAME

        if (TextUtils.isEmpty(strNome)) {
            editTextRegNome.setError(getString(R.string.ACT_REG_MESS_ERR_FIELD_REQUIRED));
            focusView = editTextRegNome;
            cancel = true;
        } else if (strNome.length() < 3) {
            editTextRegNome.setError(getString(R.string.ACT_REG_MESS_ERR_FIELD_SHORT));
            focusView = editTextRegNome;
            cancel = true;
        }

        // SEX
        if (radioGroupRegSesso.getCheckedRadioButtonId() == -1) {
            cancel = true;
        }

        // PRIVACY
        if (!checkBoxRegPrivacy.isChecked()) {
            cancel = true;
        }

        // USE
        if (!checkBoxRegUso.isChecked()) {
            cancel = true;
        }

        /* ERRORS */
        if (cancel) {
            // There was an error; don't attempt registration and focus the first form field with an error.
            if (focusView != null) {
                // One generic dialog is shown for any failure, on top of whatever inline errors
                // were set.
                focusView.requestFocus();
            }

            new AlertDialog.Builder(this).
                            setIcon(android.R.drawable.ic_dialog_alert).
                            setTitle(getString(R.string.ALERT_REG_TITLE_DATI_INCOMPLETI)).
                            setMessage(getString(R.string.ALERT_REG_MESS_COMPLETA_DATI)).
                            setNeutralButton(getString(R.string.OK),
                                            null).
                            show();
        }

        /* CALL TO REGISTRATION PROCEDURE */
        else {
            // The status panel replaces the form until one of the callbacks calls
            // showProgress(false).
            textViewStatusMessage.setText(R.string.ACT_LOG_MESS_SIGNING_IN);
            showProgress(true);

            // Set parameters
            ServerRequestParams srp = new ServerRequestParams(this);
            // Keys are the server's field names. Privacy and terms are always sent as "1", because
            // the validation above has already required both boxes to be checked.
            srp.put("cliente_nome", strNome);
            srp.put("cliente_cognome", strCognome);
            srp.put("cliente_datanascita", strDataNascita);
            srp.put("cliente_professione", strProfessione);
            srp.put("cliente_cap", strCap);
            srp.put("cliente_email", strEmail);
            srp.put("cliente_password", strPassword);
            srp.put("app_cardAmico", strCardAmico);
            srp.put("cliente_sesso", strSesso);
            srp.put("app_F_privacy", "1");
            srp.put("app_F_regolamento", "1");
            srp.put("app_conoscenza", strConoscenza);
            // The reference city comes from CittaRifHandler rather than from the form.
            srp.put("cliente_cittaDiRiferimento", CittaRifHandler.getInstance(this).getCitta());

            // Request
            serverDataCollector = new ServerDataCollector();
            serverDataCollector.executeAsyncHttpRequest(DataRequest.Type.Registrazione, srp, new RegistrationRequestCallback());
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Both views are made visible first so the fade can be seen, then each fades to its
            // target alpha. The end listener sets the faded-out view to GONE so it no longer takes
            // space or touches. Example: show=true fades the status panel to 1 and the form to 0,
            // then hides the form.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            viewRegStatus.setVisibility(View.VISIBLE);
            viewRegStatus.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    viewRegStatus.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            viewRegForm.setVisibility(View.VISIBLE);
            viewRegForm.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    viewRegForm.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            viewRegStatus.setVisibility(show ? View.VISIBLE : View.GONE);
            viewRegForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /*****************************************************************************************************************************************
     * SERVER REQUESTS
     ****************************************************************************************************************************************/

    private class RegistrationRequestCallback extends ServerDataCollectorHandler {

        @Override
        public void successServerDataCollector(ResponseContainer response) {
            // Both callbacks first restore the form with showProgress(false) before showing any
            // dialog.
            showProgress(false);

            // A snc_esito of "0" is treated as success. The credentials captured in
            // attemptRegister are saved through CardHandler, and pressing OK returns RESULT_OK to
            // the caller and closes the screen. Any other code shows the server's own description
            // and leaves the form open.
            if (response.getSnc_esito().equals("0")) {
                CardHandler.getInstance(ActivityRegistration.this).saveCredentials(strEmail, strPassword);

                new AlertDialog.Builder(ActivityRegistration.this).
                                setIcon(android.R.drawable.ic_dialog_alert).
                                setTitle(getString(R.string.ALERT_REG_TITLE)).
                                setMessage(getString(R.string.ALERT_REG_MESS_SUCCESS)).
                                setPositiveButton(getString(R.string.OK),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // The empty Intent carries no data; the caller
                                                        // learns the outcome only from the result code.
                                                        ActivityRegistration.this.setResult(RESULT_OK, new Intent());
                                                        finish();
                                                    }
                                                }).
                                show();
            } else {
                Log.i("Registration Error, esito: " + response.getSnc_descrizione_esito());

                new AlertDialog.Builder(ActivityRegistration.this).
                                setIcon(android.R.drawable.ic_dialog_alert).
                                setTitle(getString(R.string.ALERT_REG_TITLE)).
                                setMessage(response.getSnc_descrizione_esito()).
                                setNeutralButton(getString(R.string.OK),
                                        null).
                                show();
            }
        }

        @Override
        public void failureServerDataCollector(String response) {
            showProgress(false);

            // Only a raw string is available here, so it is logged and the user sees a generic
            // server error instead of a server description.
            Log.i("Registration Error: '" + response + "'");

            new AlertDialog.Builder(ActivityRegistration.this).
                            setIcon(android.R.drawable.ic_dialog_alert).
                            setTitle(getString(R.string.ALERT_REG_TITLE)).
                            setMessage(getString(R.string.ALERT_REG_MESS_ERR_SERVER)).
                            setNeutralButton(getString(R.string.OK),
                                    null).
                            show();
        }
    }

}
