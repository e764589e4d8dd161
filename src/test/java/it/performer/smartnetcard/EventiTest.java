/*
 * Drives the events tab, tab 4, through ListHarness helpers. It runs once for the saved Torino,
 * whose events and details are checked down to the map screen, and once for Palermo, which has
 * none.
 */
package it.performer.smartnetcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import it.performer.smartnetcard.Handlers.CittaRifHandler;

/** The city's events by date and time, an event's details; its map button opens the map screen. */
public class EventiTest extends ListHarness {

	@Test
	public void eventsByDateAndTimeDetailsAndMapScreen() {
		ActivityTabBar tabs = tab(4);
		ListView eventi = list(tabs, android.R.id.tabcontent);
		// The three lists run in parallel, so row i of each belongs to the same event, in date
		// order.
		assertEquals(Arrays.asList("Degustazione pizze", "Serata jazz", "Notte anni '80"), rows(eventi, R.id.name));
		assertEquals(Arrays.asList("2025-06-12", "2025-06-20", "2025-07-05"), rows(eventi, R.id.data));
		assertEquals(Arrays.asList("19:00", "21:30", "23:00"), rows(eventi, R.id.ora));
		// Taps the second row, the jazz evening.
		eventi.performItemClick(null, 1, 1);

		Intent event = next(tabs);
		// an intent with file descriptors is refused by the system
		assertFalse(event.hasFileDescriptors());
		ActivityEvento evento = start(ActivityEvento.class, event);
		assertEquals(Arrays.asList("Data: 2025-06-20 Ora: 21:30\nSerata jazz\nLuogo: Sala interna\nPrezzo: 10|Trio dal vivo",
				"Cocktail Bar Notturno|Piazza Vittorio 8, 10124 Torino (TO)"), table(evento));
		evento.findViewById(R.id.imgBtnMap).performClick();
		Intent map = next(evento);
		assertEquals(ActivityMapAddress.class.getName(), map.getComponent().getClassName());
		// The map screen gets the event's place, not the venue's street address.
		assertEquals("Sala interna", map.getStringExtra(ActivityMapAddress.MAP_ADDRESS));
		start(ActivityMapAddress.class, map);
	}

	@Test
	public void cityWithoutEventsGivesAlert() {
		CittaRifHandler.getInstance(RuntimeEnvironment.getApplication()).saveCitta("Palermo");
		ActivityTabBar tabs = tab(4);
		assertEquals(tabs.getString(R.string.ALERT_FRAG_NO_EVENTS) + "|", text(alert()));
		// The alert's negative button closes the whole tab bar.
		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(tabs::isFinishing);
	}
}
