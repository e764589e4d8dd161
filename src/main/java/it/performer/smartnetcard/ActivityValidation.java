/*
 * Shows a screen asking the user to confirm the stored e-mail address, with two actions: resending
 * the activation message, or retrying login with the stored credentials. Credentials come from the
 * CardHandler singleton. A login runs through a ServerDataCollector whose CardRequestCallback, on
 * esito "0", saves any returned card, returns RESULT_OK and closes the screen; any other outcome
 * shows an alert and keeps the screen open. The action-bar cancel button deletes the stored
 * credentials and finishes without calling setResult, so the caller receives RESULT_CANCELED. The
 * progress indicator is driven by messages posted to a LooperHandler on the main looper.
 */
package it.performer.smartnetcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import it.performer.Utilities.Log;
import it.performer.Utilities.LooperHandler;
import it.performer.Utilities.SMActionBarHandler;
import it.performer.Utilities.Units;
import it.performer.smartnetcard.Handlers.CardHandler;
import it.performer.smartnetcard.JSON.Card;
import it.performer.smartnetcard.Server.DataRequest;
import it.performer.smartnetcard.Server.ResponseContainer;
import it.performer.smartnetcard.Server.ServerDataCollector;
import it.performer.smartnetcard.Server.ServerDataCollectorHandler;
import it.performer.smartnetcard.Server.ServerRequestParams;

public class ActivityValidation extends Activity implements View.OnClickListener {

	/**
	 * A new instance is created on each showLooperHandler(true). Hide messages go to the latest
	 * instance, and nothing is sent if show was never called.
	 */
	private LooperHandler looperHandler;
	/**
	 * Holds only the login collector so onDestroy can cancel it. The resend request in
	 * performValidLink uses its own local collector.
	 */
	private ServerDataCollector serverDataCollector;

	/*
	 * 
	 * Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A login still pending when the screen goes must not answer on it.
		if (serverDataCollector != null)
			serverDataCollector.cancelAsyncTasks();
	}

	@Override
	protected void onStart() {
		super.onStart();
		SMActionBarHandler.bar(this, R.string.ACT_VALID_TITLE, R.drawable.background_action_bar, true);

		
		TextView txtViewValidTitle = (TextView) findViewById(R.id.txtViewValidTitle);
		TextView txtViewValidDesc = (TextView) findViewById(R.id.txtViewValidDesc);
		String email = CardHandler.getInstance(this).getEmail();
		txtViewValidDesc.setText(getString(R.string.ACT_VALID_DESC).replace("__eMail__", email));
		
		// Set Lobster 1.4 for TextViews
		Typeface type = Typeface.createFromAsset(getAssets(), "Lobster 1.4.otf");
		txtViewValidTitle.setTypeface(type);

		findViewById(R.id.btnValidLink).setOnClickListener(this);
		findViewById(R.id.btnValidAutoLogin).setOnClickListener(this);
		
		// The orange layout gets a minimum height derived from its background drawable's intrinsic
		// height, passed through Units.getScreenRatioForDP.
		int height = findViewById(R.id.layOrange).getBackground().getIntrinsicHeight();
		findViewById(R.id.layOrange).setMinimumHeight(Units.getScreenRatioForDP(this, height));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The item's custom action view carries the cancel button. Clicks on that button go to the
		// listener below, not to onOptionsItemSelected.
		MenuItem logOutItem = menu.add("LogOut");
		logOutItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		logOutItem.setActionView(R.layout.fragment_validation_annulla);
		logOutItem.getActionView().findViewById(R.id.imgBtnValidationAnnulla).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ActivityValidation.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.ALERT_VALID_TITLE))
				.setMessage(getString(R.string.ALERT_VALID_MESS_VALID_LOGOUT))
				.setPositiveButton(ActivityValidation.this.getString(R.string.CONFIRM), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Credentials are cleared before finishing. With no setResult call,
						// FragmentCard gets RESULT_CANCELED and finishes its host activity.
						CardHandler.getInstance(ActivityValidation.this).deleteCredentials();
						finish();
					}
				})

				.setNegativeButton(getString(R.string.ANULLA), null).show();
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled, but every item returns true and so counts as consumed.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnValidLink:
				// Resending the link needs confirmation; only the positive button calls
				// performValidLink.
				AlertDialog.Builder alert = new AlertDialog.Builder(ActivityValidation.this);
				alert.setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.ALERT_VALID_TITLE))
				.setMessage(getString(R.string.ALERT_VALID_MESS_VALID_MAIL))
				.setPositiveButton(getString(R.string.CONFIRM), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						performValidLink();
					}
				})

				.setNegativeButton(getString(R.string.CANCEL), null).show();
				break;
				
			case R.id.btnValidAutoLogin:
				// Login starts at once, with no confirmation dialog.
				performAutoLogin();
				break;
		}
	}

	/*
	 * 
	 * Custom
	 */
	private void performAutoLogin() {
		// The progress indicator is shown before the request starts. It is hidden at the top of
		// both callbacks.
		showLooperHandler(true);
		
		// These are the same stored credentials, under the same parameter names, that FragmentCard
		// sends for its own Login request.
		String email = CardHandler.getInstance(this).getEmail();
		String pass = CardHandler.getInstance(this).getPass();
		
		ServerRequestParams params = new ServerRequestParams(this);
		params.put("cliente_email", email);
		params.put("cliente_password", pass);
		
		// Each tap replaces the field, so onDestroy cancels only the most recent login.
		serverDataCollector = new ServerDataCollector();
		serverDataCollector.executeAsyncHttpRequest(DataRequest.Type.Login, params, new CardRequestCallback());
		
	}
	
	private void performValidLink() {
		String email = CardHandler.getInstance(this).getEmail();
		
		ServerRequestParams params = new ServerRequestParams(this);
		params.put("cliente_email", email);
		// The e-mail and the flag "solo_attivazioner" = "1" are sent with a null callback, so no
		// outcome reaches this screen.
		params.put("solo_attivazioner", "1");
		
		ServerDataCollector serverDataCollector = new ServerDataCollector();
		serverDataCollector.executeAsyncHttpRequest(DataRequest.Type.ReinvioPassword, params, null);
	}
	
	private void showLooperHandler(boolean show) {
		if (show) {
			// Targeting the main looper lets show and hide messages be handled in posting order on
			// the UI thread.
			looperHandler = new LooperHandler(Looper.getMainLooper(), this);
			Message message = looperHandler.obtainMessage(LooperHandler.SHOW_PROGRESS);
			message.obj = getString(R.string.ACT_LOG_MESS_AUTO_LOG_IN);
			looperHandler.sendMessage(message);
		} else {
			if (looperHandler != null) {
				Message message = looperHandler.obtainMessage(LooperHandler.HIDE_PROGRESS);
				looperHandler.sendMessage(message);
			}
		}
	}
	
	
	
	/*
	 * 
	 * ServerDataCollector
	 */
	private class CardRequestCallback extends ServerDataCollectorHandler {
		@Override
		public void successServerDataCollector(ResponseContainer responseContainer) {
			showLooperHandler(false);
			// Only esito "0" counts as success; any other value shows the fixed validation-error
			// alert and leaves the screen open.
			if (responseContainer.getSnc_esito().equals("0")) {
				Card card = (Card) responseContainer.getSnc_dati();
				// A success without card data still returns RESULT_OK and leaves the previously
				// stored card as it was.
				if (card != null) {
					CardHandler.getInstance(ActivityValidation.this).saveCard(card);
				}
				
				// Ok, stiamo almeno loggati
				Intent intent = new Intent();
				// FragmentCard acts only on RESULT_CANCELED for this request. Its next onResume
				// repeats the credential check and loads the card.
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// The server's description is only logged; the user sees a fixed message.
				Log.i("Login Error, esito: " + responseContainer.getSnc_descrizione_esito());
				new AlertDialog.Builder(ActivityValidation.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.ALERT_VALID_TITLE))
				.setMessage(getString(R.string.ALERT_VALID_MESS_ERR_VALID)).setNeutralButton(getString(R.string.OK), null).show();
			}
		}

		@Override
		public void failureServerDataCollector(String response) {
			// A transport failure shows a server-error alert.
			showLooperHandler(false);
			Log.i("Login Error, esito: " + response);
			new AlertDialog.Builder(ActivityValidation.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.ALERT_VALID_TITLE))
			.setMessage(getString(R.string.ALERT_VALID_MESS_ERR_SERVER)).setNeutralButton(getString(R.string.OK), null).show();
		}
	}

}
