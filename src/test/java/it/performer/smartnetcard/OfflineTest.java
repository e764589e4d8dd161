/*
 * Tests the no-internet screen while the connectivity manager reports a disconnected Wi-Fi
 * network. With a validated card, the screen can show the card and open the scanner; a card not
 * validated, or no card at all, leaves only a description. Each test saves a reference city first
 * and stores its card through CardHandler.
 */
package it.performer.smartnetcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import it.performer.smartnetcard.Handlers.CardHandler;
import it.performer.smartnetcard.Handlers.CittaRifHandler;
import it.performer.smartnetcard.JSON.Card;

public class OfflineTest extends Harness {

	private Application app;

	/**
	 * The active network is a disconnected Wi-Fi entry rather than none, so the app sees a network
	 * that is not connected.
	 */
	@Before
	public void offline() {
		app = RuntimeEnvironment.getApplication();
		CittaRifHandler.getInstance(app).saveCitta("Torino");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * Stores a card with a fixed name and number; validated is passed on as given, boxed.
	 */
	private void storeCard(Boolean validated) {
		Card card = new Card();
		card.name = "Mario";
		card.surname = "Rossi";
		card.cardNumber = "100001";
		card.validated = validated;
		CardHandler.getInstance(app).saveCard(card);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Checks the next activity started from this one and takes it off the queue.
	 */
	private static void assertStarts(Activity from, Class<?> expected) {
		assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineCardAndScanner() {
		storeCard(true);
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		home.findViewById(R.id.imageBtnHomeCard).performClick();
		assertStarts(home, ActivityNoInternet.class);

		// A no-internet screen built directly, since the Home click only recorded the intent.
		ActivityNoInternet offline = Robolectric.buildActivity(ActivityNoInternet.class).setup().get();
		assertEquals(app.getString(R.string.FRAG_NO_INTERNET_DESC_VALIDATED), text(offline, R.id.txtViewNoInternetDesc));
		offline.findViewById(R.id.btnNoInternetCard).performClick();
		// The card view appears only after the looper runs the screen's change, hence the waits
		// here and below.
		waitFor(() -> offline.findViewById(R.id.textViewCardNumber) != null);
		assertEquals("Mario Rossi", text(offline, R.id.textViewNomeCognome));
		assertEquals("Codice 100001", text(offline, R.id.textViewCardNumber));

		// The home menu item goes back to the description, where the points button starts the
		// scanner.
		shadowOf(offline).clickMenuItem(android.R.id.home);
		waitFor(() -> offline.findViewById(R.id.btnNoInternetCaricaPunti) != null);
		offline.findViewById(R.id.btnNoInternetCaricaPunti).performClick();
		assertStarts(offline, ActivityCardZBarScanner.class);
	}

	@Test
	public void onlyTheTextForACardNotValidatedOrWithoutACard() {
		storeCard(false);
		// Round 0 has a card not validated, round 1 has none; both must give the same screen.
		for (int round = 0; round < 2; round++) {
			// then no card stored
			if (round == 1) CardHandler.getInstance(app).deleteCredentials();
			ActivityNoInternet offline = Robolectric.buildActivity(ActivityNoInternet.class).setup().get();
			assertEquals(app.getString(R.string.FRAG_NO_INTERNET_DESC_NO_VALIDATED), text(offline, R.id.txtViewNoInternetDesc));
			assertEquals(View.GONE, offline.findViewById(R.id.btnNoInternetCard).getVisibility());
			assertEquals(View.GONE, offline.findViewById(R.id.btnNoInternetCaricaPunti).getVisibility());
		}
	}
}
