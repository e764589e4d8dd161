/*
 * Lets the user enter a purchase amount for the current card and sends it as a points top-up. Both
 * the keyboard's done action and the confirm button run checkImporto. It hides the keyboard and
 * parses the field into importo. A zero result shows an error, and any other value goes to
 * sendPointsToServer. That method builds a key/value record, hands it to AcquistiHandler, fires a
 * send and shows a success dialog. Dismissing that dialog returns RESULT_OK with ESITO set to
 * true.
 */
package it.performer.smartnetcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import it.performer.Utilities.Log;
import it.performer.Utilities.SMActionBarHandler;
import it.performer.smartnetcard.Handlers.AcquistiHandler;
import it.performer.smartnetcard.Handlers.CardHandler;
import it.performer.smartnetcard.JSON.Card;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ActivityCardCaricaPunti extends Activity {

	/* EXTRA */
	public static final String	ESITO	= "it.performer.yes.card.caricapunti.esito";
	
	/* FIELDS */
	private View				viewCaricaPuntiForm;
	private EditText			editTextCaricaPuntiImporto;
	/**
	 * Written by checkImporto and read by sendPointsToServer, so it always holds the amount from
	 * the latest validation.
	 */
	private Double				importo	= 0.0;
	/**
	 * Kept as a field so sendPointsToServer can disable it once a record has been submitted.
	 */
	Button						btnCaricaPuntiConfirm;
	
	/* LIFECYCLE */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_carica_punti);
		SMActionBarHandler.bar(this, R.string.LABEL_CARD, R.drawable.background_action_bar, true);
		// Must follow setContentView, since configViews looks up views from this layout.
		configViews();
		
		Log.i("QR CODE: " + getQrCode());		
		
	}
	
	/* BAR BUTTONS */
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Only the home/up item does anything (it closes the screen), yet every item is reported
		// as handled.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		
		return true;
		
	}
	
	/* VIEWS */
	private void configViews() {
		
		viewCaricaPuntiForm = findViewById(R.id.layCaricaPuntiForm);
		editTextCaricaPuntiImporto = (EditText)findViewById(R.id.editTextCaricaPuntiImporto);
		editTextCaricaPuntiImporto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				boolean handled = false;
				// Both the layout's custom IME action id and DONE run the same validation as the
				// button; other actions return false and get default handling.
				if (actionId == R.id.editTextImeCaricaPunti || actionId == EditorInfo.IME_ACTION_DONE) {
					checkImporto();
					handled = true;
				}
				return handled;
			}
		});
		
		btnCaricaPuntiConfirm = (Button)findViewById(R.id.btnCaricaPuntiConfirm);
		btnCaricaPuntiConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkImporto();
			}
		});
		
	}
	
	/* LOGIC */
	
	public void checkImporto() {
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard before any dialog appears, using the form's window token.
		imm.hideSoftInputFromWindow(viewCaricaPuntiForm.getWindowToken(), 0);
		
		// Reset errori
		editTextCaricaPuntiImporto.setError(null);
		
		// Un campo vuoto o non numerico vale come importo nullo
		try {
			importo = Double.parseDouble(editTextCaricaPuntiImporto.getText().toString());
		} catch (NumberFormatException e) {
			importo = 0.0;
		}
		
		View focusView = null;
		boolean cancel = false;
		
		// Check importo non vuoto
		if (importo == 0) {
			// Reached for an empty field, "abc", "0" or "0.00", since each parses or falls back to
			// 0; any nonzero value, negatives included, skips this.
			editTextCaricaPuntiImporto.setError(getString(R.string.ACT_CARD_CARICA_PUNTI_MESS_ERR_FIELD_REQUIRED));
			focusView = editTextCaricaPuntiImporto;
			cancel = true;
		}
		
		if (cancel) {
			if (focusView != null) focusView.requestFocus();
			// The OK button has no listener, so the dialog only closes and the user stays on the
			// form to retry.
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.ALERT_CARICA_PUNTI_TITLE)).setMessage(getString(R.string.ALERT_CARICA_PUNTI_MESS)).setNeutralButton(getString(R.string.OK), null).show();
		} else {
			sendPointsToServer();
		}
		
	}
	
	private void sendPointsToServer() {
		
		Card currentCard = CardHandler.getInstance(this).getCard();
		
		// Locale.ENGLISH keeps the 19-character "yyyy-MM-dd HH:mm:ss" text independent of the
		// device locale.
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		String timeStamp = String.valueOf(timeStampFormat.format(new Date()));
		// substring(0, length) returns the whole string, so dataEOra_invio carries the same value
		// as time_stamp.
		String strDataOra = timeStamp.substring(0, timeStamp.length());
		
		// The amount goes out with a comma decimal separator, at most three fraction digits and no
		// grouping. For example, 1234.5 becomes "1234,5" and 12.3456 becomes "12,346".
		DecimalFormat decimalFormatter = new DecimalFormat();
		decimalFormatter.setGroupingUsed(false);
		// Other symbols still come from the default locale; only the decimal separator is forced.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator(',');
		decimalFormatter.setDecimalFormatSymbols(symbols);
		
		Map<String, String> acquisto = new HashMap<String, String>();
		acquisto.put("time_stamp", timeStamp);
		acquisto.put("_kf_card", String.valueOf(currentCard.id));
		acquisto.put("importo", decimalFormatter.format(importo));
		acquisto.put("_codifica_puntoVendita", getQrCode());
		// Coordinates are sent as empty strings.
		acquisto.put("latitudine", "");
		acquisto.put("longitudine", "");
		acquisto.put("uid_dispositivo", android.os.Build.SERIAL);
		acquisto.put("dataEOra_invio", strDataOra);
		// Sends only the language code of the default locale, for example "it", without the
		// country.
		acquisto.put("locale_invio", Locale.getDefault().getLanguage());

		// The button is never re-enabled here; the screen ends when the success dialog is
		// dismissed.
		btnCaricaPuntiConfirm.setEnabled(false);
		
		// The record is saved before the send is fired, so the send can include it.
		AcquistiHandler.getInstance(getApplicationContext()).saveAcquisto(acquisto);
		AcquistiHandler.getInstance(getApplicationContext()).fireSendAcquistiToServer();
		
		// Shown right after these calls return, without checking any result from the handler.
		showAlertMessage();
		
	}
	
	private void showAlertMessage() {
		
		// Not cancelable, so back cannot close it; only OK, which sets the result and finishes.
		new AlertDialog.Builder(this).
				setIcon(android.R.drawable.ic_dialog_alert).
				setCancelable(false).
				setTitle(getString(R.string.ALERT_CARICA_PUNTI_TITLE_SUCCESS)).
				setMessage(getString(R.string.ALERT_CARICA_PUNTI_MESS_SUCCESS))
				.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent returnIntent = new Intent();
							returnIntent.putExtra(ESITO, true);
							setResult(RESULT_OK, returnIntent);
							finish();
						}
				})
				.show();
		
	}
	
	/* OTHER */
	private String getQrCode() {
		
		// Returns null when the starting intent has no such extra.
		return getIntent().getStringExtra("it.performer.yes.zbarcamera.qrcode");
		
	}
	
}
