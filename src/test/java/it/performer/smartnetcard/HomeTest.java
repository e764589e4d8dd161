/*
 * Tests the home screen against the loopback loyalty server from the base class: what it shows and
 * clears on start, the queued purchases it sends on start, where each button leads online and
 * offline, the quit confirmation on back, and the three-second registration reminder. Each test
 * builds Home through home(), which records the controller so the @After method can pause it.
 * Helpers put purchases in the app's queue and read back, after a real login, what the server
 * holds for the seeded customer.
 */
package it.performer.smartnetcard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import it.performer.smartnetcard.Handlers.AcquistiHandler;
import it.performer.smartnetcard.Handlers.CardHandler;
import it.performer.smartnetcard.Handlers.CittaRifHandler;
import it.performer.smartnetcard.JSON.Card;

public class HomeTest extends Harness {

	/**
	 * The application context, used for preferences, handlers, strings and system services.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Controller of the last Home built by home(); null when a test built none, which pauseHome
	 * checks.
	 */
	private ActivityController<ActivityHome> controller;

	/**
	 * Saves a reference city before setup, so Home comes up with Torino on its city button. Each
	 * call builds a new Home and replaces the stored controller.
	 */
	private ActivityController<ActivityHome> home() {
		CittaRifHandler.getInstance(app).saveCitta("Torino");
		return controller = Robolectric.buildActivity(ActivityHome.class).setup();
	}

	@After
	public void pauseHome() {
		// cancels the 3 s reminder timer, so that it cannot fire in a later test
		if (controller != null) controller.pause();
	}

	/**
	 * Clicks the view and returns the next activity started with a plain start, taking it off
	 * Robolectric's queue; null if none was started.
	 */
	private static Intent click(ActivityHome home, int id) {
		home.findViewById(id).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/**
	 * Stores one purchase in the app's queue of purchases still to send: card 1, amount 12,50
	 * written with a comma. The start test finds it in the queue's preferences under its time
	 * stamp, so each call needs a distinct stamp.
	 */
	private void queue(String timeStamp, String shop) {
		Map<String, String> acquisto = new HashMap<>();
		acquisto.put("time_stamp", timeStamp);
		acquisto.put("_kf_card", "1");
		acquisto.put("importo", "12,50");
		acquisto.put("_codifica_puntoVendita", shop);
		AcquistiHandler.getInstance(app).saveAcquisto(acquisto);
	}

	/** Mario's purchases as the stand-in lists them after a login. */
	private String purchasesOfMario() throws Exception {
		// Logs in with a form POST (setDoOutput), keeps only the name=value part before the first
		// ';' of the session cookie, then fetches the purchase list with that cookie and returns
		// its raw JSON text. Reading the header is what sends the login request.
		String base = "http://127.0.0.1:" + server.getPort() + "/";
		HttpURLConnection login = (HttpURLConnection) new URL(base + "login.php").openConnection();
		login.setDoOutput(true);
		login.getOutputStream().write("cliente_email=mario.rossi%40example.com&cliente_password=mario123".getBytes());
		String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
		HttpURLConnection list = (HttpURLConnection) new URL(base + "lista_acquisti_card.php").openConnection();
		list.setRequestProperty("Cookie", cookie);
		try (InputStream in = list.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void startShowsCityClearsCacheAndSendsPendingPurchases() throws Exception {
		// A file in the image cache, which Home must delete on start.
		File cached = new File(app.getFilesDir(), "_image_cache_/1.img");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		queue("2024-05-01 10:00:00", "TO-PV-102");
		// The second purchase names a shop the server does not know, so the server refuses it.
		queue("2024-05-01 11:00:00", "XX-PV-999");
		SharedPreferences queued = app.getSharedPreferences("AcquistiFile", Context.MODE_PRIVATE);

		ActivityHome home = home().get();

		assertEquals("Torino", ((Button) home.findViewById(R.id.btnHomeCittaRif)).getText().toString());
		assertEquals(getString(R.string.HOME_CARD), ((Button) home.findViewById(R.id.imageBtnHomeCard)).getText().toString());
		assertFalse(cached.exists());
		// accepted: dropped from the queue and on the server; refused (unknown shop): kept
		waitFor(() -> !queued.contains("2024-05-01 10:00:00"));
		// The amount queued with a comma comes back from the server as 12.50.
		assertTrue(purchasesOfMario().contains("\"IMPORTO\":\"12.50\""));
		// The refused purchase brings no change to wait for, so the test lets half a second pass
		// with the looper running, then checks that it is still queued.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertTrue(queued.contains("2024-05-01 11:00:00"));
	}

	@Test
	public void buttonsOpenTheirScreens() {
		ActivityHome home = home().get();
		// Order matters: each button's position in this array is the tab index the tab bar must
		// open on, 0 to 4.
		int[] buttons = {R.id.imageBtnOccasioni, R.id.imageBtnHomeDay, R.id.imageBtnHomeCard, R.id.imageBtnHomeNight, R.id.imageBtnHomeEventi};
		for (int tab = 0; tab < buttons.length; tab++) {
			home.findViewById(buttons[tab]).performClick();
			IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
			assertEquals(ActivityTabBar.class.getName(), started.intent.getComponent().getClassName());
			// Tabs use request code 100 and settings 101, while search and the city screen are
			// started without a result.
			assertEquals(100, started.requestCode);
			assertEquals(tab, started.intent.getIntExtra("it.performer.yes.tab_bar.tab.current", -1));
		}
		assertEquals(ActivityRicerca.class.getName(), click(home, R.id.imageBtnHomeRicerca).getComponent().getClassName());
		home.findViewById(R.id.imageBtnHomeSettings).performClick();
		IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ActivitySettings.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(101, settings.requestCode);
		assertEquals(ActivityCittaRif.class.getName(), click(home, R.id.btnHomeCittaRif).getComponent().getClassName());
	}

	@Test
	public void offlineOnlySettingsOpenAndBackAsksBeforeQuitting() {
		ActivityHome home = home().get();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app counts as offline: every button but settings opens the
		// no-internet screen instead.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int id : new int[] {R.id.imageBtnOccasioni, R.id.imageBtnHomeDay, R.id.imageBtnHomeCard, R.id.imageBtnHomeNight,
				R.id.imageBtnHomeEventi, R.id.imageBtnHomeRicerca, R.id.btnHomeCittaRif})
			assertEquals(ActivityNoInternet.class.getName(), click(home, id).getComponent().getClassName());
		assertEquals(ActivitySettings.class.getName(), click(home, R.id.imageBtnHomeSettings).getComponent().getClassName());

		// Home is made the task root before back is pressed; the quit dialog is then expected.
		shadowOf(home).setIsTaskRoot(true);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(getString(R.string.ALERT_QUIT_MSG), shadowOf(quit).getMessage().toString());
		quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the looper runs what the click posted before finishing is checked. The negative
		// button keeps Home running; the positive one below finishes it.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void reminderAfterThreeSecondsOpensTheCardOfEachHome() {
		// Two rounds show that the reminder reaches the Home built last and not the destroyed one.
		for (int round = 0; round < 2; round++) {
			if (controller != null) {
				// a second Home, after the first was finished and destroyed, and the 3 days gone by
				controller.pause().stop().destroy();
				// Clearing the registration preferences removes the stored time stamp; the reset
				// empties the dialog record, so the wait below sees only the new Home's reminder.
				app.getSharedPreferences("FileRegistrazion", Context.MODE_PRIVATE).edit().clear().commit();
				ShadowAlertDialog.reset();
			}
			ActivityHome home = home().get();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(getString(R.string.ALERT_REG_MESS_CONVIENE), shadowOf(reminder).getMessage().toString());
			// shown on the Home on screen
			assertSame(home, ((ContextWrapper) reminder.getContext()).getBaseContext());
			reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
			assertEquals(ActivityTabBar.class.getName(), started.intent.getComponent().getClassName());
			// Accepting opens the tab bar on tab 2, the card tab.
			assertEquals(2, started.intent.getIntExtra("it.performer.yes.tab_bar.tab.current", -1));
		}
	}

	@Test
	public void noReminderWithinThreeDaysNorForAValidatedCard() {
		SharedPreferences reg = app.getSharedPreferences("FileRegistrazion", Context.MODE_PRIVATE);
		// A registration time stamp two days old: 2 × 24 × 3600 × 1000 = 172,800,000 ms before
		// now, inside the three days, so no reminder.
		reg.edit().putLong("timeStamp", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
		ActivityController<ActivityHome> home = home();
		waitThreeSecondsAndNoDialog();

		reg.edit().clear().commit();
		Card card = new Card();
		card.validated = true;
		// With the time stamp gone, a validated card alone must also keep the reminder off; pause
		// then resume restarts Home's timer.
		CardHandler.getInstance(app).saveCard(card);
		home.pause().resume();
		waitThreeSecondsAndNoDialog();
	}

	private static void waitThreeSecondsAndNoDialog() {
		// 3800 ms leaves 800 ms past the 3 s timer before asserting that no dialog appeared.
		long end = System.currentTimeMillis() + 3800;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Shorthand for the application's string resources.
	 */
	private String getString(int id) {
		return app.getString(id);
	}
}
