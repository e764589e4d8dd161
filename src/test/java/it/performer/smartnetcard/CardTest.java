/*
 * Robolectric tests of the card screens: login and logout, the automatic re-login of a stored
 * card, the login form with password recovery and registration, and the email validation screen.
 * Before each test Torino is saved as the reference city. The tab bar is then built on its card
 * tab, and the test waits for whatever activity the tab bar starts for a result. Separately built
 * activities pass no results to each other, so each result is fed back with receiveResult. Effects
 * on the server are checked by direct calls that carry the cookie the app stored.
 */
package it.performer.smartnetcard;

import static it.performer.smartnetcard.CardSupport.alertOn;
import static it.performer.smartnetcard.CardSupport.call;
import static it.performer.smartnetcard.CardSupport.click;
import static it.performer.smartnetcard.CardSupport.progressShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.OkHttpClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import it.performer.smartnetcard.Handlers.CardHandler;
import it.performer.smartnetcard.Handlers.CittaRifHandler;
import it.performer.smartnetcard.Handlers.CookiePreferences;
import it.performer.smartnetcard.JSON.Card;

public class CardTest extends Harness {

	private Application app;
	private CardHandler cards;

	@Before
	public void city() {
		// The saved city is what ServerRequestParams puts at the head of every request.
		app = RuntimeEnvironment.getApplication();
		cards = CardHandler.getInstance(app);
		CittaRifHandler.getInstance(app).saveCitta("Torino");
	}

	/**
	 * setup() takes the tab bar through create, start and resume, with the extra asking for tab 2.
	 */
	private ActivityController<ActivityTabBar> cardTab() {
		return Robolectric.buildActivity(ActivityTabBar.class,
				new Intent(app, ActivityTabBar.class).putExtra("it.performer.yes.tab_bar.tab.current", 2)).setup();
	}

	/** Waits for the activity the tab bar starts for a result. */
	private static IntentForResult started(Activity from, Class<?> expected) {
		// The start comes after setup returns, so this waits with peek. getNext then takes the
		// intent off the queue, and the class check fails the test if any other screen was
		// started.
		waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
		IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(expected.getName(), next.intent.getComponent().getClassName());
		return next;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String session() {
		// These are the cookies the response interceptor kept, joined with "; " into one Cookie
		// header value.
		HashSet<String> cookies = CookiePreferences.getDefaultPreferences().getStringSet(CookiePreferences.PREF_COOKIES, new HashSet<>());
		return String.join("; ", cookies);
	}

	private String esitoAcquisti(String cookie) throws Exception {
		// A GET carrying the given cookie that keeps only snc_esito. The first test gets "0" while
		// the session lives and "5" after logout.
		return call(this, "lista_acquisti_card.php", null, cookie).get("snc_esito").getAsString();
	}

	@Test
	public void loginShowsTheCardAndLogoutEndsTheSession() throws Exception {
		ActivityTabBar tabs = cardTab().get();
		IntentForResult account = started(tabs, ActivityAccount.class);
		assertEquals(205, account.requestCode);
		ActivityAccount login = Robolectric.buildActivity(ActivityAccount.class, account.intent).setup().get();
		((EditText) login.findViewById(R.id.editTextLoginEmail)).setText("mario.rossi@example.com");
		((EditText) login.findViewById(R.id.editTextLoginPassword)).setText("mario123");
		login.findViewById(R.id.btnLoginAccedi).performClick();
		// The login runs off the main thread and the activity finishes itself on success, hence
		// the wait.
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Given the login's result, the tab bar shows the name and card code that the server
		// returned.
		shadowOf(tabs).receiveResult(account.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		assertEquals("Mario Rossi", text(tabs, R.id.textViewNomeCognome));
		assertEquals("Codice 100001", text(tabs, R.id.textViewCardNumber));

		String cookie = session();
		assertEquals("0", esitoAcquisti(cookie));
		View logout = shadowOf(tabs).getOptionsMenu().getItem(0).getActionView().findViewById(R.id.imgBtnFragCardLogOut);
		assertEquals(app.getString(R.string.ALERT_CARD_MESS_LOGOUT), alertOn(logout));
		click(DialogInterface.BUTTON_POSITIVE);
		waitFor(tabs::isFinishing);
		assertFalse(cards.hasCredentials());
		assertNull(cards.getCard());
		// The cookie taken before logout now gets "5", so the server ended the session as well as
		// the local data.
		assertEquals("5", esitoAcquisti(cookie));
	}

	@Test
	public void storedCardLogsInAgainAfterAnHour() {
		// With credentials and a card saved beforehand, the tab shows the stored card before any
		// request.
		cards.saveCredentials("mario.rossi@example.com", "mario123");
		Card old = new Card();
		old.name = "Vecchio";
		old.surname = "Nome";
		old.cardNumber = "1";
		cards.saveCard(old);
		ActivityTabBar tabs = cardTab().get();
		assertEquals("Vecchio Nome", text(tabs, R.id.textViewNomeCognome));

		// 3601 * 1000 ms puts the login time one second more than an hour back. The next tab bar
		// therefore logs in again and replaces "Vecchio Nome" with the server's name.
		app.getSharedPreferences("LoginFile", 0).edit().putLong("timeStamp", System.currentTimeMillis() - 3601 * 1000).commit();
		ActivityTabBar later = cardTab().get();
		waitFor(() -> text(later, R.id.textViewNomeCognome).equals("Mario Rossi"));
		assertEquals("Codice 100001", text(later, R.id.textViewCardNumber));
		assertFalse(cards.isNeedReLogin());

		// a password changed meanwhile: the server's reason, Retry opens the login
		cards.saveCredentials("mario.rossi@example.com", "vecchia");
		// A time of 0 is far older than an hour, which forces a re-login with the wrong password.
		// The alert shows the server's message as it is.
		app.getSharedPreferences("LoginFile", 0).edit().putLong("timeStamp", 0).commit();
		ActivityTabBar refused = cardTab().get();
		CardSupport.alertSays("Email o password non corretti");
		click(DialogInterface.BUTTON_POSITIVE);
		started(refused, ActivityAccount.class);

		// the server out of reach: the error alert, and the progress gone
		server.stop();
		// The controller is not kept, because only the alert matters here, and the progress dialog
		// must be gone as well.
		cardTab();
		CardSupport.alertSays(app.getString(R.string.ALERT_CARD_MESS_ERR_SERVER));
		assertFalse(progressShown());
	}

	@Test
	public void loginFormChecksRecoveryAndRegistration() {
		ActivityAccount login = Robolectric.buildActivity(ActivityAccount.class).setup().get();
		EditText email = login.findViewById(R.id.editTextLoginEmail), pass = login.findViewById(R.id.editTextLoginPassword);
		View accedi = login.findViewById(R.id.btnLoginAccedi);
		String required = app.getString(R.string.ACT_LOG_MESS_ERR_FIELD_REQUIRED);
		accedi.performClick();
		assertEquals(required, email.getError().toString());
		assertEquals(required, pass.getError().toString());
		email.setText("mario.rossi");
		pass.setText("mario123");
		// With a malformed email only the email field is flagged. The password error from the
		// previous click is cleared, so getError gives null.
		accedi.performClick();
		assertEquals(app.getString(R.string.ACT_LOG_MESS_ERR_EMAIL), email.getError().toString());
		assertNull(pass.getError());

		email.setText("mario.rossi@example.com");
		pass.setText("sbagliata");
		// A wrong password shows the server's message, leaves the screen open and saves no
		// credentials.
		assertEquals("Email o password non corretti", alertOn(accedi));
		assertFalse(login.isFinishing());
		assertFalse(cards.hasCredentials());

		login.findViewById(R.id.btnLoginRecuperaPassword).performClick();
		// Recovery is a fragment pushed on the back stack with the form hidden. The neutral button
		// of its positive alert pops it, and the form comes back.
		waitFor(() -> login.getFragmentManager().getBackStackEntryCount() == 1);
		assertEquals(View.GONE, login.findViewById(R.id.layLoginForm).getVisibility());
		View recovery = login.getFragmentManager().findFragmentByTag("fragmentRecuperaPassword").getView();
		((EditText) recovery.findViewById(R.id.editTextLoginEmail)).setText("nessuno@example.com");
		// An unknown address gets the negative outcome and a known one the positive outcome. The
		// same field is refilled between the two sends.
		assertEquals(app.getString(R.string.ALERT_FRAG_REC_PASS_ESITO_NEGATIVO), alertOn(recovery.findViewById(R.id.btnRecPassInvia)));
		((EditText) recovery.findViewById(R.id.editTextLoginEmail)).setText("mario.rossi@example.com");
		assertEquals(app.getString(R.string.ALERT_FRAG_REC_PASS_ESITO_POSITIVO), alertOn(recovery.findViewById(R.id.btnRecPassInvia)));
		click(DialogInterface.BUTTON_NEUTRAL);
		waitFor(() -> login.getFragmentManager().getBackStackEntryCount() == 0);
		assertEquals(View.VISIBLE, login.findViewById(R.id.layLoginForm).getVisibility());

		login.findViewById(R.id.btnLoginRegistrati).performClick();
		IntentForResult registration = started(login, ActivityRegistration.class);
		shadowOf(login).receiveResult(registration.intent, Activity.RESULT_OK, new Intent());
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void validationScreenActions() throws Exception {
		cards.saveCredentials("anna.neri@example.com", "anna123");
		ActivityTabBar tabs = cardTab().get();
		// With Anna's credentials saved, the tab bar starts the validation screen instead of
		// showing the card.
		IntentForResult first = started(tabs, ActivityValidation.class);
		ActivityValidation leaving = Robolectric.buildActivity(ActivityValidation.class, first.intent).setup().get();
		assertTrue(text(leaving, R.id.txtViewValidDesc).contains("anna.neri@example.com"));
		View annulla = shadowOf(leaving).getOptionsMenu().getItem(0).getActionView().findViewById(R.id.imgBtnValidationAnnulla);
		// Cancelling asks to confirm the logout. Confirming clears the credentials and finishes
		// the screen, and given that result the tab bar finishes too.
		assertEquals(app.getString(R.string.ALERT_VALID_MESS_VALID_LOGOUT), alertOn(annulla));
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(leaving.isFinishing());
		assertFalse(cards.hasCredentials());
		shadowOf(tabs).receiveResult(first.intent, shadowOf(leaving).getResultCode(), null);
		assertTrue(tabs.isFinishing());

		cards.saveCredentials("anna.neri@example.com", "anna123");
		ActivityController<ActivityTabBar> again = cardTab();
		IntentForResult second = started(again.get(), ActivityValidation.class);
		ActivityValidation validation = Robolectric.buildActivity(ActivityValidation.class, second.intent).setup().get();
		View retry = validation.findViewById(R.id.btnValidAutoLogin);
		assertEquals(app.getString(R.string.ALERT_VALID_MESS_ERR_VALID), alertOn(retry));
		// After pointAt(1) the same retry gives the server error alert and leaves no progress
		// dialog. pointAt(server.getPort()) then undoes it.
		pointAt(1);
		assertEquals(app.getString(R.string.ALERT_VALID_MESS_ERR_SERVER), alertOn(retry));
		assertFalse(progressShown());
		pointAt(server.getPort());

		// the link the resent mail would carry, as the stand-in prints it
		PrintStream console = System.out;
		ByteArrayOutputStream mail = new ByteArrayOutputStream();
		// System.out is swapped to catch the activation link the server prints when the mail is
		// resent. The finally block restores it even if the wait fails.
		System.setOut(new PrintStream(mail, true));
		try {
			alertOn(validation.findViewById(R.id.btnValidLink));
			click(DialogInterface.BUTTON_POSITIVE);
			waitFor(() -> mail.toString().contains("attiva.php"));
		} finally {
			System.setOut(console);
		}
		// The pattern captures the path after the slash, up to the first whitespace. Requesting
		// that path activates the address and returns esito "0".
		Matcher link = Pattern.compile("/(attiva\\.php\\?cliente_email=\\S+)").matcher(mail.toString());
		assertTrue(link.find());
		assertEquals("0", call(this, link.group(1), null, null).get("snc_esito").getAsString());

		retry.performClick();
		waitFor(validation::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(validation).getResultCode());
		shadowOf(again.get()).receiveResult(second.intent, Activity.RESULT_OK, shadowOf(validation).getResultIntent());
		again.pause().resume();
		assertEquals("Anna Neri", text(again.get(), R.id.textViewNomeCognome));
		assertEquals("Codice 100004", text(again.get(), R.id.textViewCardNumber));
		assertFalse(again.get().isFinishing());

		// left while its login is pending: the login's failure shows nothing on the screen that is gone
		HttpServer held = holdRequests();
		// The screen is built with no intent and clicked while requests are held, so its login
		// stays pending with the progress dialog up.
		ActivityController<ActivityValidation> gone = Robolectric.buildActivity(ActivityValidation.class).setup();
		gone.get().findViewById(R.id.btnValidAutoLogin).performClick();
		waitFor(CardSupport::progressShown);
		// This is the latest alert before destroy. If the failed login raised a new alert on the
		// destroyed screen, the two would differ.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		gone.pause().stop().destroy();
		// Releasing the held requests lets the pending login fail after the screen is gone.
		held.stop(0);
		// The client is read by reflection from the screen's serverDataCollector. Once it has no
		// running calls, idling the main looper runs any callback those calls posted.
		OkHttpClient client = ReflectionHelpers.getField(ReflectionHelpers.getField(gone.get(), "serverDataCollector"), "okHttpClient");
		waitFor(() -> client.getDispatcher().getRunningCallCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}
}
