/*
 * Robolectric tests of the registration screen: one walks the full sign-up with a friend's card,
 * the two PDF links and the saved credentials, then reads the new account back from the server
 * with `call`; the other checks the form's field errors and alerts. `open` stores Torino as the
 * reference city and then builds a fresh `ActivityRegistration` before each test. The helpers
 * `fill`, `pickBirthday` and `accept` set the parts of the form that the register button checks.
 * `error` reads each field's shown error.
 */
package it.performer.smartnetcard;

import static it.performer.smartnetcard.CardSupport.alertOn;
import static it.performer.smartnetcard.CardSupport.call;
import static it.performer.smartnetcard.CardSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import it.performer.smartnetcard.Handlers.CardHandler;
import it.performer.smartnetcard.Handlers.CittaRifHandler;

public class RegistrationTest extends Harness {

	/**
	 * Application context, used for string resources and for the shared `CardHandler` and
	 * `CittaRifHandler` instances.
	 */
	private Application app;
	private ActivityRegistration form;

	@Before
	public void open() {
		app = RuntimeEnvironment.getApplication();
		// The city is saved before the activity is built, so the screen starts with a reference
		// city already stored.
		CittaRifHandler.getInstance(app).saveCitta("Torino");
		form = Robolectric.buildActivity(ActivityRegistration.class).setup().get();
	}

	private EditText field(int id) {
		return form.findViewById(id);
	}

	/**
	 * Sets only the five text fields; birthday, sex and the two consents are set by `pickBirthday`
	 * and `accept`.
	 */
	private void fill(String nome, String cognome, String cap, String email, String password) {
		field(R.id.editTextRegNome).setText(nome);
		field(R.id.editTextRegCognome).setText(cognome);
		field(R.id.editTextRegCap).setText(cap);
		field(R.id.editTextRegEmail).setText(email);
		field(R.id.editTextRegPassword).setText(password);
	}

	private void pickBirthday() {
		// The birthday field opens a date picker instead of taking typed text; the wait covers the
		// dialog not being there right after the click.
		field(R.id.editTextRegDataNascita).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so (1990, 4, 20) is 20 May 1990: the field shows
		// "20-05-1990" and the server stores "1990-05-20".
		picker.updateDate(1990, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the picker fills the field; waiting for non-empty text makes sure the date
		// was written before the form is submitted.
		waitFor(() -> field(R.id.editTextRegDataNascita).length() > 0);
	}

	/**
	 * Picks female (stored as "F" on the server) and ticks both consents; without these the
	 * register button gives the "incomplete" alert even when every field is valid.
	 */
	private void accept() {
		form.findViewById(R.id.radioButtonRegSessoF).performClick();
		form.findViewById(R.id.checkBoxRegPrivacy).performClick();
		form.findViewById(R.id.checkBoxRegUso).performClick();
	}

	private String error(int id) {
		// Null when no error is shown, so tests can use assertNull for a field that passed.
		CharSequence error = field(id).getError();
		return error == null ? null : error.toString();
	}

	private static String value(JsonObject o, String key) {
		// Gson's `get` returns null for a missing key, so an absent key fails with a
		// NullPointerException rather than an assertion message.
		return o.get(key).getAsString();
	}

	@Test
	public void registersWithAFriendsCard() throws Exception {
		fill("Sara", "Gialli", "10121", "sara.gialli@example.com", "sara12345");
		pickBirthday();
		assertEquals("20-05-1990", field(R.id.editTextRegDataNascita).getText().toString());

		// Ticking the friend box starts the friend's-card screen for a result. The test builds
		// that screen from the recorded intent, enters card 100001 and hands its result code and
		// data back through `receiveResult`, as the system would.
		form.findViewById(R.id.checkBoxRegAmico).performClick();
		IntentForResult amico = shadowOf(form).getNextStartedActivityForResult();
		ActivityRegistrationAmico friend = Robolectric.buildActivity(ActivityRegistrationAmico.class, amico.intent).setup().get();
		((EditText) friend.findViewById(R.id.editTextRegAmicoCard)).setText("100001");
		friend.findViewById(R.id.buttonRegAmicoOk).performClick();
		assertTrue(friend.isFinishing());
		shadowOf(form).receiveResult(amico.intent, shadowOf(friend).getResultCode(), shadowOf(friend).getResultIntent());

		// Each consent button must open its PDF through a content URI with ACTION_VIEW; the
		// expected file name depends on which button was pressed.
		for (int button : new int[] {R.id.btnRegPrivacy, R.id.btnRegUso}) {
			form.findViewById(button).performClick();
			Intent pdf = shadowOf(form).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, pdf.getAction());
			assertEquals("application/pdf", pdf.getType());
			assertEquals("content", pdf.getData().getScheme());
			assertTrue(pdf.getData().getPath().endsWith(button == R.id.btnRegPrivacy ? "privacy.pdf" : "regolamento.pdf"));
		}

		accept();
		// The success alert is up and the email and password are already saved, before the alert's
		// OK is pressed.
		assertEquals(app.getString(R.string.ALERT_REG_MESS_SUCCESS), alertOn(form.findViewById(R.id.btnRegYesReg)));
		assertEquals("sara.gialli@example.com", CardHandler.getInstance(app).getEmail());
		assertEquals("sara12345", CardHandler.getInstance(app).getPass());
		// Pressing OK on the success alert closes the form and reports RESULT_OK to its caller.
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		// The account is activated first, then logged in with a form-encoded body (%40 is the
		// encoded @), and the stored record is read from "snc_dati".
		call(this, "attiva.php?cliente_email=sara.gialli%40example.com", null, null);
		JsonObject card = call(this, "login.php", "cliente_email=sara.gialli%40example.com&cliente_password=sara12345", null)
				.getAsJsonObject("snc_dati");
		assertEquals("100005", value(card, "CARD_NUMEROCARD"));
		assertEquals("Gialli", value(card, "CLIENTE_COGNOME"));
		assertEquals("1990-05-20", value(card, "CLIENTE_DATANASCITA"));
		assertEquals("F", value(card, "CLIENTE_SESSO"));
		// "Da un amico" and the friend's card number come from ticking the friend box and entering
		// 100001 on the friend's screen.
		assertEquals("Da un amico", value(card, "APP_CONOSCENZA"));
		assertEquals("100001", value(card, "APP_CARDAMICO"));
		// Logs in as the other account to check its C_CONTA_AMICI value after this registration.
		JsonObject mario = call(this, "login.php", "cliente_email=mario.rossi%40example.com&cliente_password=mario123", null)
				.getAsJsonObject("snc_dati");
		assertEquals("2", value(mario, "C_CONTA_AMICI"));
	}

	@Test
	public void formChecksEachField() {
		String incomplete = app.getString(R.string.ALERT_REG_MESS_COMPLETA_DATI), required = app.getString(R.string.ACT_REG_MESS_ERR_FIELD_REQUIRED);
		// An empty form: the alert, then the required message on each mandatory field. The
		// password gets its own message, the optional profession field none, and focus goes to the
		// first field in error (name).
		assertEquals(incomplete, alertOn(form.findViewById(R.id.btnRegYesReg)));
		for (int id : new int[] {R.id.editTextRegNome, R.id.editTextRegCognome, R.id.editTextRegDataNascita, R.id.editTextRegCap, R.id.editTextRegEmail})
			assertEquals(required, error(id));
		assertEquals(app.getString(R.string.ACT_REG_MESS_ERR_PASS_WRONG), error(R.id.editTextRegPassword));
		assertNull(error(R.id.editTextRegProfessione));
		assertTrue(field(R.id.editTextRegNome).isFocused());

		// Two-letter names, an email with no domain and a seven-character password each give their
		// own error; the CAP "10121" passes.
		fill("Al", "Li", "10121", "sara.gialli", "sara123");
		field(R.id.editTextRegDataNascita).setText("20-05-1990");
		assertEquals(incomplete, alertOn(form.findViewById(R.id.btnRegYesReg)));
		String shortText = app.getString(R.string.ACT_REG_MESS_ERR_FIELD_SHORT);
		assertEquals(shortText, error(R.id.editTextRegNome));
		assertEquals(shortText, error(R.id.editTextRegCognome));
		assertEquals(app.getString(R.string.ACT_REG_MESS_ERR_EMAIL), error(R.id.editTextRegEmail));
		assertEquals(app.getString(R.string.ACT_REG_MESS_ERR_PASS_SHORT), error(R.id.editTextRegPassword));
		// The date is set with setText instead of the picker, and it still counts as missing.
		assertEquals("a typed date is not a picked one", required, error(R.id.editTextRegDataNascita));
		assertNull(error(R.id.editTextRegCap));

		// every field right, but sex, privacy and rules not given: no field error, the same alert
		fill("Mario", "Rossi", "10121", "mario.rossi@example.com", "mario12345");
		pickBirthday();
		assertEquals(incomplete, alertOn(form.findViewById(R.id.btnRegYesReg)));
		assertNull(error(R.id.editTextRegDataNascita));
		assertNull(error(R.id.editTextRegEmail));

		// the server refuses an email already registered: its reason, nothing saved
		accept();
		// The server's own reason is shown as the alert text; no credentials are saved and the
		// form stays open.
		assertEquals("Email già registrata", alertOn(form.findViewById(R.id.btnRegYesReg)));
		assertFalse(CardHandler.getInstance(app).hasCredentials());
		assertFalse(form.isFinishing());

		// the friend's card screen wants a number
		ActivityRegistrationAmico friend = Robolectric.buildActivity(ActivityRegistrationAmico.class).setup().get();
		assertEquals(app.getString(R.string.ALERT_CARD_MESS_COMPLETA_DATI), alertOn(friend.findViewById(R.id.buttonRegAmicoOk)));
		assertFalse(friend.isFinishing());
	}
}
