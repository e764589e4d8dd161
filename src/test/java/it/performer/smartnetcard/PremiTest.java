/*
 * Logs in through the card tab, opens the prizes list and checks that its rows come in ascending
 * order of the points they need: 100, 500, 1000. The wait polls until the tab content holds the
 * prizes fragment with its adapter set, since both come after the button's fragment change and the
 * server's reply.
 */
package it.performer.smartnetcard;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.app.ListFragment;
import android.widget.ListAdapter;

import org.junit.Test;

import it.performer.smartnetcard.ListAdapters.GuiItemHolder;

public class PremiTest extends Harness {

	@Test
	public void prizesSortedByPoints() {
		ActivityTabBar tab = PuntiTest.cardTab("mario.rossi@example.com", "mario123").get();
		tab.findViewById(R.id.btnCardPremi).performClick();
		waitFor(() -> {
			Fragment shown = tab.getFragmentManager().findFragmentById(android.R.id.tabcontent);
			return shown instanceof FragmentListPremi && ((ListFragment) shown).getListAdapter() != null;
		});
		ListAdapter premi = ((ListFragment) tab.getFragmentManager().findFragmentById(android.R.id.tabcontent)).getListAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < premi.getCount(); i++) {
			GuiItemHolder row = (GuiItemHolder) premi.getView(i, null, null).getTag();
			rows.append(row.name.getText()).append(": ").append(row.description.getText()).append('\n');
		}
		assertEquals("Caffè omaggio: Traguardo punti da: 100\nBuono da 20 euro: Traguardo punti da: 500\n"
				+ "Cena per due: Traguardo punti da: 1000\n", rows.toString());
	}
}
