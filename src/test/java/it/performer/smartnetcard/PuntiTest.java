/*
 * Tests the points screen: the groups of the seeded customer's points after a login, the loading
 * message across pause, session end and an unreachable server, and how PuntiAsyncTask sorts
 * purchases into buckets by friend level. cardTab, points and group are static, so other tests
 * reach the card tab and read the lists the same way.
 */
package it.performer.smartnetcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import it.performer.smartnetcard.Handlers.CardHandler;
import it.performer.smartnetcard.Handlers.CookiePreferences;
import it.performer.smartnetcard.JSON.Card;
import it.performer.smartnetcard.ListAdapters.GuiItemHolder;
import it.performer.smartnetcard.Punti.ChildHolder;
import it.performer.smartnetcard.Punti.ParentHolder;
import it.performer.smartnetcard.Punti.PuntiAsyncTask;
import it.performer.smartnetcard.Punti.PuntiEnum;
import it.performer.smartnetcard.Server.DataRequest;
import it.performer.smartnetcard.Server.ResponseContainer;

public class PuntiTest extends Harness {

	@Test
	public void marioSeesHisPointsGroupedByFriends() {
		// Once logged in, the points button shows own purchases, three friend levels and a total.
		ActivityTabBar tab = cardTab("mario.rossi@example.com", "mario123").get();
		tab.findViewById(R.id.btnCardPunti).performClick();
		ExpandableListAdapter points = points(tab);
		assertEquals(5, points.getGroupCount());
		assertEquals("I Miei Acquisti (1) 40", group(points, 0));
		assertEquals("Amici Più Stretti (1) Acq. (1) 2", group(points, 1));
		assertEquals("Amici Diretti (1) Acq. (1) 3", group(points, 2));
		assertEquals("Amici Indiretti (0) Acq. (0) 0", group(points, 3));
		// 40 own + 2 + 3 + 0 = 45.
		assertEquals("Totale 45", group(points, 4));
		assertEquals(1, points.getChildrenCount(1));
		assertEquals(0, points.getChildrenCount(2));
		// The one child of the level-1 group: name, card number and points, read through the row's
		// tag.
		GuiItemHolder child = (GuiItemHolder) points.getChildView(1, 0, true, null, null).getTag();
		assertEquals("Giulia Bianchi 100002 2", child.name.getText() + " " + child.description.getText() + " " + child.prezzo.getText());
		assertEquals(7, child.data.getText().length()); // MM/yyyy
	}

	@Test
	public void loadingMessageGoesOnPauseOnErrorsAndOnFailures() throws Exception {
		ActivityController<ActivityTabBar> tab = cardTab("mario.rossi@example.com", "mario123");
		// Requests now hang unanswered, so the loading message stays up until pause hides it.
		holdRequests();
		tab.get().findViewById(R.id.btnCardPunti).performClick();
		waitFor(CardSupport::progressShown);
		tab.pause();
		// One idle of the looper, letting the pause take effect.
		waitFor(() -> true);
		assertFalse(CardSupport.progressShown());
		// Back on the real server, resuming reloads the list and the message goes.
		pointAt(server.getPort());
		tab.resume();
		points(tab.get());
		assertFalse(CardSupport.progressShown());

		// the session ended on the server: its reason
		CardSupport.call(this, "logout.php", null, String.join("; ",
				CookiePreferences.getDefaultPreferences().getStringSet(CookiePreferences.PREF_COOKIES, new HashSet<>())));
		tab.pause().resume();
		CardSupport.alertSays("Sessione scaduta: effettua di nuovo il login");
		assertFalse(CardSupport.progressShown());
		// the server out of reach
		pointAt(1);
		tab.pause().resume();
		CardSupport.alertSays(tab.get().getString(R.string.ALERT_CARICA_PUNTI_MESS_ERR_SERVER));
		assertFalse(CardSupport.progressShown());
	}

	@Test
	public void purchasesGoToOneBucketByLevel() {
		// Card 1 with all three friend levels set; each purchase below names its buyer card, the
		// cards at levels 1 to 3, and their points.
		Card card = new Card();
		card.id = "1";
		card.amici_1 = "1";
		card.amici_2 = "1";
		card.amici_3 = "1";
		CardHandler.getInstance(RuntimeEnvironment.getApplication()).saveCard(card);
		String json = "{\"snc_esito\":\"0\",\"snc_descrizione_esito\":\"\",\"snc_dati\":{"
				+ acquisto(1, "1", "9", "", "", "10", "1", "", "") + ","  // own, though the buyer's friend 9 also earns
				+ acquisto(2, "2", "1", "", "", "40", "4", "", "") + ","  // level 1
				+ acquisto(3, "2", "1", "", "", "60", "6", "", "") + ","  // level 1, same friend card
				+ acquisto(4, "3", "2", "1", "", "100", "10", "5", "") + ","  // level 2
				+ acquisto(5, "4", "3", "2", "1", "150", "15", "7", "3") + ","  // level 3
				+ acquisto(6, "5", "6", "7", "1", "", "", "", "x") + "}}"; // level 3, points not a number
		ResponseContainer reply = new ResponseContainer(DataRequest.Type.ListaAcquistiCard, json);

		// All purchases: own 10; level 1, purchases 2 and 3, gives 4 + 6 = 10 in 2 purchases;
		// level 2 gives 5; level 3 gives 3, plus nothing for "x", still 2 purchases; total 10 + 10
		// + 5 + 3 = 28.
		Map<PuntiEnum, ParentHolder> all = buckets(reply, false).first;
		assertEquals(10, all.get(PuntiEnum.Header).punti);
		assertEquals(10, all.get(PuntiEnum.Stretti).punti);
		assertEquals(2, all.get(PuntiEnum.Stretti).acquisti);
		assertEquals(5, all.get(PuntiEnum.Diretti).punti);
		assertEquals(3, all.get(PuntiEnum.Indiretti).punti);
		assertEquals(2, all.get(PuntiEnum.Indiretti).acquisti);
		assertEquals(28, all.get(PuntiEnum.Totale).punti);

		// New points only: the header counts the friends' purchases 2 to 6, 10 + 5 + 3 = 18 points
		// in 5 purchases, with no total. Both purchases of friend card 2 merge into one level-1
		// child of 10 points.
		Pair<Map<PuntiEnum, ParentHolder>, Map<PuntiEnum, List<ChildHolder>>> nuovi = buckets(reply, true);
		assertEquals(18, nuovi.first.get(PuntiEnum.Header).punti); // friends only
		assertEquals(5, nuovi.first.get(PuntiEnum.Header).acquisti);
		assertFalse(nuovi.first.containsKey(PuntiEnum.Totale));
		List<ChildHolder> stretti = nuovi.second.get(PuntiEnum.Stretti);
		assertEquals(1, stretti.size());
		assertEquals(10, stretti.get(0).punti);
	}

	/**
	 * Builds one purchase entry keyed by its _KP number; an empty string leaves that friend card
	 * or those points blank.
	 */
	private static String acquisto(int kp, String card, String a1, String a2, String a3, String p, String p1, String p2, String p3) {
		return "\"" + kp + "\":{\"_KP\":\"" + kp + "\",\"_KF_CARD\":\"" + card + "\",\"_KF_CARDAMICO\":\"" + a1
				+ "\",\"_KF_CARDAMICO_2\":\"" + a2 + "\",\"_KF_CARDAMICO_3\":\"" + a3 + "\",\"PUNTICARD\":\"" + p
				+ "\",\"PUNTICARDAMICO\":\"" + p1 + "\",\"PUNTICARDAMICO_2\":\"" + p2 + "\",\"PUNTICARDAMICO_3\":\"" + p3 + "\"}";
	}

	private static Pair<Map<PuntiEnum, ParentHolder>, Map<PuntiEnum, List<ChildHolder>>> buckets(ResponseContainer reply, boolean nuovi) {
		Object[] result = new Object[1];
		// Runs the task with a callback that stores its result, then polls the looper until the
		// result arrives.
		new PuntiAsyncTask(RuntimeEnvironment.getApplication(), nuovi, r -> result[0] = r).execute(reply);
		waitFor(() -> result[0] != null);
		return (Pair<Map<PuntiEnum, ParentHolder>, Map<PuntiEnum, List<ChildHolder>>>) result[0];
	}

	/** The card tab, logged in by FragmentCard with the stored credentials. */
	static ActivityController<ActivityTabBar> cardTab(String email, String password) {
		// Saves the credentials before setup, so FragmentCard logs in with them; tab 2 is the card
		// tab, and a card number label starting with Codice marks the login done.
		CardHandler.getInstance(RuntimeEnvironment.getApplication()).saveCredentials(email, password);
		ActivityController<ActivityTabBar> tab = Robolectric.buildActivity(ActivityTabBar.class,
				new Intent().putExtra("it.performer.yes.tab_bar.tab.current", 2)).setup();
		TextView number = tab.get().findViewById(R.id.textViewCardNumber);
		waitFor(() -> number.getText().toString().startsWith("Codice "));
		return tab;
	}

	/** The expandable list of the screen once its adapter is set. */
	static ExpandableListAdapter points(Activity activity) {
		// Polls until the list view exists and has its adapter.
		waitFor(() -> {
			View list = activity.findViewById(R.id.expandableListView);
			return list != null && ((ExpandableListView) list).getExpandableListAdapter() != null;
		});
		return ((ExpandableListView) activity.findViewById(R.id.expandableListView)).getExpandableListAdapter();
	}

	static String group(ExpandableListAdapter adapter, int position) {
		// Group label and points, read from the view holder kept in the group view's tag.
		GuiItemHolder holder = (GuiItemHolder) adapter.getGroupView(position, false, null, null).getTag();
		return holder.name.getText() + " " + holder.prezzo.getText();
	}
}
