/*
 * Checks the email and password fields, then sends them as a Login request through
 * ServerDataCollector behind a progress dialog, and LoginRequestCallback decides the outcome. The
 * values sent are kept in fields so the callback stores exactly what was sent. Two other routes
 * leave the form: a password recovery fragment pushed over it, and ActivityRegistration, whose
 * successful result ends this activity just as a login does.
 */
package it.performer.smartnetcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import it.performer.Utilities.Log;
import it.performer.Utilities.SMActionBarHandler;
import it.performer.smartnetcard.Handlers.ActivityResultHandler;
import it.performer.smartnetcard.Handlers.CardHandler;
import it.performer.smartnetcard.JSON.Card;
import it.performer.smartnetcard.Server.DataRequest;
import it.performer.smartnetcard.Server.ResponseContainer;
import it.performer.smartnetcard.Server.ServerDataCollector;
import it.performer.smartnetcard.Server.ServerDataCollectorHandler;
import it.performer.smartnetcard.Server.ServerRequestParams;

/**
 * Login form, opened by FragmentCard with request code 205. A login (esito "0", or "11" for a card
 * not activated yet) or a registration stores the credentials and returns RESULT_OK; leaving in any
 * other way returns RESULT_CANCELED.
 */
public class ActivityAccount extends Activity implements View.OnClickListener {
	
	/* FIELDS */
	private EditText editTextLoginEmail, editTextLoginPassword;
	/**
	 * Copied from the fields when a login starts; saved only after a successful reply.
	 */
	private String strEmail, strPassword;
	/**
	 * Null until the first attempt; each attempt replaces it, so onDestroy cancels only the latest
	 * request.
	 */
	private ServerDataCollector serverDataCollector;
	/**
	 * Created with the four-argument show, which makes it not cancellable by the user; only the
	 * callback dismisses it.
	 */
	private ProgressDialog progressDialog;
	
	/* LIFECYCLE */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		SMActionBarHandler.bar(this, R.string.ACT_ACCOUNT_TITLE, R.drawable.background_action_bar, true);
		
		editTextLoginEmail = (EditText) findViewById(R.id.editTextLoginEmail);
		editTextLoginPassword = (EditText) findViewById(R.id.editTextLoginPassword);
		findViewById(R.id.btnLoginAccedi).setOnClickListener(this);
		findViewById(R.id.btnLoginRecuperaPassword).setOnClickListener(this);
		findViewById(R.id.btnLoginRegistrati).setOnClickListener(this);
		
		// The form is hidden while the password recovery is on the back stack, and gets its title back after.
		getFragmentManager().addOnBackStackChangedListener(() -> {
			// A count of zero means the recovery fragment has been popped.
			boolean isForm = getFragmentManager().getBackStackEntryCount() == 0;
			findViewById(R.id.layLoginForm).setVisibility(isForm ? View.VISIBLE : View.GONE);
			if (isForm) {
				SMActionBarHandler.bar(this, R.string.ACT_ACCOUNT_TITLE, R.drawable.background_action_bar, true);
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// A login still running goes on while the screen is paused, and ends with it.
		if (serverDataCollector != null) {
			serverDataCollector.cancelAsyncTasks();
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// While the password recovery is shown, its fragment handles Up itself.
		if (item.getItemId() == android.R.id.home && getFragmentManager().getBackStackEntryCount() == 0) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// A successful registration has stored the credentials.
		if (requestCode == ActivityResultHandler.ActivityRegistrationResult && resultCode == RESULT_OK) {
			// Carries no extras; the credentials reach the caller through what registration
			// stored.
			setResult(RESULT_OK, new Intent());
			finish();
		}
		
	}
	
	/* VIEWS */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.btnLoginAccedi:
				attemptLogin();
				break;
			case R.id.btnLoginRecuperaPassword:
				// Added over the form instead of replacing it, so popping it brings back the same
				// form with the text already typed.
				FragmentRecuperaPassword fragment = new FragmentRecuperaPassword();
				getFragmentManager().beginTransaction().add(android.R.id.content, fragment, fragment.FRAGMENT_TAG)
						.addToBackStack(fragment.FRAGMENT_TAG).commit();
				break;
			case R.id.btnLoginRegistrati:
				startActivityForResult(new Intent(this, ActivityRegistration.class), ActivityResultHandler.ActivityRegistrationResult);
				break;
		}
		
	}
	
	/* LOGIC */
	private void attemptLogin() {
		
		// Clears the errors left by the previous attempt.
		editTextLoginEmail.setError(null);
		editTextLoginPassword.setError(null);
		strEmail = editTextLoginEmail.getText().toString();
		strPassword = editTextLoginPassword.getText().toString();
		
		// Checked from the bottom field up, so focus lands on the topmost field in error.
		View focusView = null;
		// Example: both fields empty sets both errors, and focus goes to the email field; an email
		// of "abc" with any password sets only the email error.
		if (TextUtils.isEmpty(strPassword)) {
			editTextLoginPassword.setError(getString(R.string.ACT_LOG_MESS_ERR_FIELD_REQUIRED));
			focusView = editTextLoginPassword;
		}
		if (TextUtils.isEmpty(strEmail)) {
			editTextLoginEmail.setError(getString(R.string.ACT_LOG_MESS_ERR_FIELD_REQUIRED));
			focusView = editTextLoginEmail;
		} else if (!strEmail.contains("@")) {
			editTextLoginEmail.setError(getString(R.string.ACT_LOG_MESS_ERR_EMAIL));
			focusView = editTextLoginEmail;
		}
		
		if (focusView != null) {
			focusView.requestFocus();
		} else {
			// The request starts only when every field passed.
			progressDialog = ProgressDialog.show(this, null, getString(R.string.ACT_LOG_MESS_AUTO_LOG_IN), true);
			ServerRequestParams params = new ServerRequestParams(this);
			params.put("cliente_email", strEmail);
			params.put("cliente_password", strPassword);
			serverDataCollector = new ServerDataCollector();
			serverDataCollector.executeAsyncHttpRequest(DataRequest.Type.Login, params, new LoginRequestCallback());
		}
		
	}
	
	private void showAlert(String message) {
		
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.ALERT_CARD_TITLE))
		.setMessage(message).setNeutralButton(getString(R.string.OK), null).show();
		
	}
	
	/* SERVER */
	private class LoginRequestCallback extends ServerDataCollectorHandler {
		
		@Override
		public void successServerDataCollector(ResponseContainer responseContainer) {
			// Dismissed first in both outcomes, before the activity may finish.
			progressDialog.dismiss();
			String esito = responseContainer.getSnc_esito();
			// "11": registered but not activated; FragmentCard then opens ActivityValidation.
			if (esito.equals("0") || esito.equals("11")) {
				CardHandler cardHandler = CardHandler.getInstance(ActivityAccount.this);
				cardHandler.saveCredentials(strEmail, strPassword);
				// With "11" the credentials are stored but no card.
				if (esito.equals("0")) {
					// For esito "0" the Login payload is cast to Card and saved.
					cardHandler.saveCard((Card) responseContainer.getSnc_dati());
				}
				setResult(RESULT_OK, new Intent());
				finish();
			} else {
				// The server's own description of the outcome is what the user sees.
				Log.i("Login Error, esito: " + responseContainer.getSnc_descrizione_esito());
				showAlert(responseContainer.getSnc_descrizione_esito());
			}
		}
		
		@Override
		public void failureServerDataCollector(String response) {
			// A network or server failure shows a generic message; the raw response is only
			// logged.
			progressDialog.dismiss();
			Log.i("Login Error: " + response);
			showAlert(getString(R.string.ALERT_CARD_MESS_ERR_SERVER));
		}
		
	}
	
}
