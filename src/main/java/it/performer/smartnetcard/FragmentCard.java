/*
 * Shows the stored card holder's name and card number inside an ActivityTabBar tab, and opens the
 * scanner, points and prizes screens. Each resume runs a credential check. With no stored
 * credentials the account screen opens. If a re-login is needed or no card is cached, a Login
 * request is sent, and CardRequestCallback saves and shows the card, opens the validation screen
 * on esito "11", or offers retry. Otherwise the cached card is shown directly. A cancelled account
 * or validation screen finishes the host activity. Pausing hides the progress indicator and
 * cancels any running request.
 */
package it.performer.smartnetcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.performer.Utilities.Log;
import it.performer.Utilities.LooperHandler;
import it.performer.Utilities.SMActionBarHandler;
import it.performer.smartnetcard.Handlers.ActivityResultHandler;
import it.performer.smartnetcard.Handlers.CardHandler;
import it.performer.smartnetcard.JSON.Card;
import it.performer.smartnetcard.Punti.FragmentCardPunti;
import it.performer.smartnetcard.Server.DataRequest;
import it.performer.smartnetcard.Server.ResponseContainer;
import it.performer.smartnetcard.Server.ServerDataCollector;
import it.performer.smartnetcard.Server.ServerDataCollectorHandler;
import it.performer.smartnetcard.Server.ServerRequestParams;

public class FragmentCard extends Fragment implements View.OnClickListener {
	/**
	 * Set by casting getActivity() in onCreate, so the fragment must be hosted by ActivityTabBar,
	 * which supplies mTabHost and returnResultForActivityHome.
	 */
	private ActivityTabBar activity;
	/**
	 * Shared singleton holding the credentials and cached card that ActivityValidation also reads
	 * and writes.
	 */
	private CardHandler cardHandler;
	/**
	 * Holds the current login or logout request so onPause can cancel it and clear the field.
	 */
	private ServerDataCollector serverDataCollector;
	
	/**
	 * Replaced on each showLooperHandler(true); hide messages go only to the latest instance.
	 */
	private LooperHandler looperHandler;

	/*
	 * 
	 * Widget
	 */
	private TextView textViewNomeCognome;
	private TextView textViewCardNumber;
	
	/*
	 * 
	 * Fragment
	 */
	
    int checkSavedState = 0;
    /**
     * Key used to save checkSavedState in onSaveInstanceState and read it back in onCreate,
     * defaulting to 0 when absent.
     */
    private String FRAGMENT_TAG = "fragmentCardState";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            checkSavedState = savedInstanceState.getInt(FRAGMENT_TAG, 0);
        }

		activity = (ActivityTabBar) getActivity();
		cardHandler = CardHandler.getInstance(activity);
		SMActionBarHandler.bar(this, getTag(), R.drawable.background_action_bar, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_card, container, false);
		assert view != null;
		
		
		// Reference
		textViewNomeCognome = (TextView) view.findViewById(R.id.textViewNomeCognome);
		textViewCardNumber = (TextView) view.findViewById(R.id.textViewCardNumber);
				
		view.findViewById(R.id.btnCardCaricaPunti).setOnClickListener(this);
		view.findViewById(R.id.btnCardPunti).setOnClickListener(this);
		view.findViewById(R.id.btnCardPremi).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The check runs on every resume, so returning from the account, validation or scanner
		// screens refreshes the card or logs in again.
		performCredentialVerification();
	}

	@Override
	public void onPause() {
		super.onPause();
		// With the field nulled after cancelling, a later resume starts a fresh request through
		// performCredentialVerification.
		showLooperHandler(false);
		if (serverDataCollector != null) {
			serverDataCollector.cancelAsyncTasks();
			serverDataCollector = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(FRAGMENT_TAG, checkSavedState);
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		MenuItem logOutItem = menu.add("LogOut");
		logOutItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		logOutItem.setActionView(R.layout.fragment_card_logout);
		logOutItem.getActionView().findViewById(R.id.imgBtnFragCardLogOut).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.ALERT_CARD_TITLE))
				.setMessage(getString(R.string.ALERT_CARD_MESS_LOGOUT))
				.setPositiveButton(getString(R.string.CONFIRM), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Credentials are deleted locally first. LogoutRequestCallback then
						// finishes the host with RESULT_OK whatever the server answers.
						cardHandler.deleteCredentials();
						performLogoutRequest();
					}
				})

				.setNegativeButton(getString(R.string.ANULLA), null).show();
			}

		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			activity.returnResultForActivityHome();
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCardCaricaPunti:
			startActivityZBarForResult();
			break;
		case R.id.btnCardPunti:
			FragmentCardPunti fragmentCardPunti = new FragmentCardPunti();
			// The tag joins the new fragment's FRAGMENT_TAG with the current tab index, for
			// example "<tag>_2" on tab 2. It is used both for replace and for the back-stack
			// entry, so back returns to this card view in the same tab.
			String TAG = fragmentCardPunti.FRAGMENT_TAG + "_" + activity.mTabHost.getCurrentTab();
			// The four animations are enter, exit, pop-enter and pop-exit, so back navigation
			// slides the opposite way.
			getFragmentManager().beginTransaction()
					.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right)
					.replace(android.R.id.tabcontent, fragmentCardPunti, TAG).addToBackStack(TAG)
					.commit();
			break;
			
		case R.id.btnCardPremi:
			FragmentListPremi fragmentListPremi = new FragmentListPremi();
			TAG = fragmentListPremi.FRAGMENT_TAG + "_" + activity.mTabHost.getCurrentTab();
			getFragmentManager().beginTransaction()
					.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right)
					.replace(android.R.id.tabcontent, fragmentListPremi, TAG)
					.addToBackStack(TAG).commit();
			break;
		}
	}

	

	/*
	 * 
	 * Custom
	 */
	/**
	 * Verifica se sono memorizzati username/password se no crea l'actività per l'inserimento dell'account
	 */
	private void performCredentialVerification() {
		// Order matters. Missing credentials go to the account screen first. Then a re-login flag
		// or a missing cached card forces a network login. Only a cached card with no re-login
		// flag is shown without a request.
		if (cardHandler.hasCredentials()) {
			if (cardHandler.isNeedReLogin() || cardHandler.getCard() == null) {
				performAutoLogin(cardHandler.getEmail(), cardHandler.getPass());
			} else {
				reloadLayout();
			}
		} else {
			startActivityAccountForResult();
		}
	}
	
	private void performAutoLogin(String email, String pass) {
		showLooperHandler(true);
		ServerRequestParams params = new ServerRequestParams(activity);
		params.put("cliente_email", email);
		params.put("cliente_password", pass);
		serverDataCollector = new ServerDataCollector();
		serverDataCollector.executeAsyncHttpRequest(DataRequest.Type.Login, params, new CardRequestCallback());
	}
	

	private void startActivityZBarForResult() {
		Intent intent = new Intent(activity, ActivityCardZBarScanner.class);
		startActivityForResult(intent, ActivityResultHandler.ActivityCardZBarScannerResult);
	}
	
	private void startActivityAccountForResult() {
		Intent intent = new Intent(activity, ActivityAccount.class);
		startActivityForResult(intent, ActivityResultHandler.ActivityAccountResult);
	}
	
	private void  startActivityValidationForResult() {
		Intent intent = new Intent(activity, ActivityValidation.class);
		startActivityForResult(intent, ActivityResultHandler.ActivityValidationResult);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ActivityResultHandler.ActivityCardZBarScannerResult:
			if (resultCode == Activity.RESULT_OK) {
				// The scanned code is only logged.
				String qrCode = data.getStringExtra("it.performer.yes.zbarcamera.qrcode");
				Log.i("qrCode: " + qrCode);
			}
			break;
		case ActivityResultHandler.ActivityAccountResult:
			if (resultCode == Activity.RESULT_OK) {
				// reloadLayout shows the cached card if there is one; onResume then runs and
				// repeats the credential check.
				reloadLayout();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Cancelling the account screen finishes the host, so the tab cannot stay open
				// without credentials.
				activity.finish();
			}
			break;
			
		case ActivityResultHandler.ActivityValidationResult:
			// RESULT_OK is not handled here; the following onResume check performs the login.
			if (resultCode == Activity.RESULT_CANCELED) {
				activity.finish();
			}
			break;
		}
	}

	private void reloadLayout() {
		Card card = cardHandler.getCard();
		// With no card, the text views keep whatever they showed before.
		if (card != null) {
			textViewNomeCognome.setText(card.name + " " + card.surname);
			// For example, cardNumber "123" is displayed as "Codice 123".
			textViewCardNumber.setText("Codice " + card.cardNumber);
		}
	}
	
	private void showLooperHandler(boolean show) {
		if (show) {
			// Progress messages go to the main looper and show the same auto-login text used by
			// ActivityValidation.
			looperHandler = new LooperHandler(Looper.getMainLooper(), activity);
			Message message = looperHandler.obtainMessage(LooperHandler.SHOW_PROGRESS);
			message.obj = activity.getString(R.string.ACT_LOG_MESS_AUTO_LOG_IN);
			looperHandler.sendMessage(message);
		} else {
			if (looperHandler != null) {
				Message message = looperHandler.obtainMessage(LooperHandler.HIDE_PROGRESS);
				looperHandler.sendMessage(message);
			}
		}
	}
	
	private void performLogoutRequest() {
		// This replaces the field, so a pause cancels the logout request as it would a login.
		serverDataCollector = new ServerDataCollector();
		serverDataCollector.executeAsyncHttpRequest(DataRequest.Type.Logout, new ServerRequestParams(activity), new LogoutRequestCallback());
	}

	private class LogoutRequestCallback extends ServerDataCollectorHandler {

		@Override
		public void successServerDataCollector(ResponseContainer responseContainer) {
			// All three outcomes finish the host with RESULT_OK; only esito "0" also deletes the
			// credentials again.
			if (responseContainer.getSnc_esito().equals("0")) {
				cardHandler.deleteCredentials();
				Intent intent = new Intent();
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			} else {
				Log.i("Logout Error, esito: " + responseContainer.getSnc_descrizione_esito());
				Intent intent = new Intent();
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
		}

		@Override
		public void failureServerDataCollector(String response) {
			Log.i("Logout Error: " + response);
			Intent intent = new Intent();
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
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
			// Esito "0" saves the response data as the card and shows it immediately.
			if (responseContainer.getSnc_esito().equals("0")) {
				cardHandler.saveCard((Card) responseContainer.getSnc_dati());
				reloadLayout();
			} else if (responseContainer.getSnc_esito().equals("11")) {
				// A login answered with esito "11" opens ActivityValidation; its cancel result
				// finishes the host.
				startActivityValidationForResult();
			} else {
				Log.i("Login Error, esito: " + responseContainer.getSnc_descrizione_esito());
				// For any other esito the server's description is shown. Retry reopens the account
				// screen to enter new credentials; cancel finishes the host.
				new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.ALERT_CARD_TITLE))
				.setMessage(responseContainer.getSnc_descrizione_esito()).setPositiveButton(getString(R.string.RETRY), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						startActivityAccountForResult();
					}
				})
				.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						activity.finish();
					}
				}).show();
			}
		}

		@Override
		public void failureServerDataCollector(String response) {
			showLooperHandler(false);
			Log.i("Login Error, esito: " + response);
			new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.ALERT_CARD_TITLE))
			.setMessage(getString(R.string.ALERT_CARD_MESS_ERR_SERVER)).setPositiveButton(getString(R.string.RETRY), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Retry reruns the whole credential check rather than the login alone, so
					// credentials changed in the meantime are picked up.
					performCredentialVerification();
				}
			})
			.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					activity.finish();
				}
			}).show();
		}
	}
	
}
