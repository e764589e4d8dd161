/*
 * Robolectric tests of the search screen against the stub server. A search shows Torino's matching
 * shops in a list; a toggle switches the same list to matching products; tapping a row opens the
 * shop or product screen. Other tests cover Up navigation between results and form, the alerts for
 * no results and for a server error, the progress bar hidden after a pause, and a refused products
 * reply that must not spoil the next search. Requests go through the `ListHarness` helpers
 * (`holdRequests`, `replyWith`, `pointAt`).
 */
package it.performer.smartnetcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Search asks shops then products, the results' two toggles, detail screens, the alerts. */
public class RicercaTest extends ListHarness {

	/**
	 * Opens a new search screen, types the text and presses search; callers then wait on the list
	 * or on an alert.
	 */
	private static ActivityRicerca search(String text) {
		ActivityRicerca a = start(ActivityRicerca.class, new Intent(RuntimeEnvironment.getApplication(), ActivityRicerca.class));
		((EditText) a.findViewById(R.id.editTextRicerca)).setText(text);
		a.findViewById(R.id.btnRicerca).performClick();
		return a;
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void shopsThenProductsWithToggles() {
		ActivityRicerca a = search("a");
		ListView result = list(a, R.id.fragRicerca);
		assertEquals(View.GONE, a.findViewById(R.id.progressBarRicerca).getVisibility());
		TextView toggle = a.findViewById(R.id.toggleBtnProdotti);
		// Under the xhdpi qualifier the toggle's text size must equal the dimension resource in
		// pixels, within 0.1.
		assertEquals(a.getResources().getDimension(R.dimen.punto_vendita_toggle_font_size), toggle.getTextSize(), 0.1);
		// Torino's shops and products whose name holds the text, sorted by name
		assertEquals(Arrays.asList("Boutique Aurora", "Cocktail Bar Notturno", "Pizzeria Da Gino", "Trattoria La Mole"),
				rows(result, R.id.name));
		// Row 2 of the sorted shop list is "Pizzeria Da Gino"; the started intent opens the shop
		// screen with that title.
		result.performItemClick(null, 2, 2);
		assertEquals("Pizzeria Da Gino", start(ActivityPuntoVendita.class, next(a)).getActionBar().getTitle());

		a.findViewById(R.id.toggleBtnProdotti).performClick();
		// The same ListView now holds products; row 1 is "Calzone". Toggling back shows the four
		// shops again.
		assertEquals(Arrays.asList("Agnolotti al plin", "Calzone", "Pizza Margherita", "Sciarpa in seta"), rows(result, R.id.name));
		result.performItemClick(null, 1, 1);
		assertEquals("Calzone", start(ActivityProdotto.class, next(a)).getActionBar().getTitle());
		a.findViewById(R.id.toggleBtnPuntiVendita).performClick();
		assertEquals(4, result.getAdapter().getCount());
	}

	@Test
	public void upOnResultsShowsTheFormAgainUpOnTheFormCloses() {
		ActivityRicerca a = search("a");
		list(a, R.id.fragRicerca);
		// The first Up removes the results fragment and brings the form back without closing the
		// screen; only the second Up finishes the activity.
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertFalse(a.isFinishing());
		waitFor(() -> a.getFragmentManager().findFragmentByTag("fragmentRicercaResult") == null);
		assertNull(a.findViewById(android.R.id.list));
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertTrue(a.isFinishing());
	}

	@Test
	public void nothingFoundAndServerDownGiveAlerts() {
		ActivityRicerca a = search("zzz");
		// "zzz" matches nothing: the alert shows the title "Attenzione" and the no-results
		// message, and the spinner is hidden.
		assertEquals("Attenzione|" + a.getString(R.string.ALERT_SERV_NO_SEARCH_RESULT), text(alert()));
		assertEquals(View.GONE, a.findViewById(R.id.progressBarRicerca).getVisibility());
		// With the stub server stopped, the same search ends in the server-error alert, and the
		// progress bar is hidden again.
		server.stop();
		a.findViewById(R.id.btnRicerca).performClick();
		waitFor(() -> text(alert()).endsWith(a.getString(R.string.ALERT_SERV_MESS_ERR_SERVER)));
		assertEquals(View.GONE, a.findViewById(R.id.progressBarRicerca).getVisibility());
	}

	@Test
	public void aSearchLeftOnTheWayEndsItsProgress() throws Exception {
		// The request is held so that the search is still pending when the activity is paused; the
		// pause itself must hide the progress bar.
		holdRequests();
		ActivityController<ActivityRicerca> c = Robolectric.buildActivity(ActivityRicerca.class).setup();
		c.get().findViewById(R.id.btnRicerca).performClick();
		c.pause();
		assertEquals(View.GONE, c.get().findViewById(R.id.progressBarRicerca).getVisibility());
	}

	@Test
	public void aRefusedProductsPhaseLeavesTheNextSearchWhole() throws Exception {
		// Two canned replies: shops succeed empty, then products are refused with code 9. After
		// the spinner goes away, the real server is used again, and the next search must give the
		// full four shops and their products.
		replyWith("{\"snc_esito\":\"0\",\"snc_descrizione_esito\":\"\",\"snc_dati\":[]}",
				"{\"snc_esito\":\"9\",\"snc_descrizione_esito\":\"Servizio sospeso\",\"snc_dati\":[]}");
		ActivityRicerca a = search("a");
		waitFor(() -> a.findViewById(R.id.progressBarRicerca).getVisibility() == View.GONE);
		pointAt(server.getPort());
		a.findViewById(R.id.btnRicerca).performClick();
		ListView result = list(a, R.id.fragRicerca);
		assertEquals(4, result.getAdapter().getCount());
		a.findViewById(R.id.toggleBtnProdotti).performClick();
		assertEquals("Agnolotti al plin", rows(result, R.id.name).get(0));
	}
}
