/*
 * Robolectric tests of choosing the reference city. On a first run Home starts the tutorial, whose
 * city list is sorted and can be searched. Tapping a city finishes the tutorial, and Home then
 * shows that city. Home's city button opens the choice screen, where a city without shops only
 * gets an alert. Each controller is recorded so that the @After method can pause it.
 */
package it.performer.smartnetcard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import it.performer.smartnetcard.Handlers.CittaRifHandler;
import it.performer.smartnetcard.ListAdapters.GuiItem;

public class CittaRifTest extends Harness {

	private final List<ActivityController<?>> started = new ArrayList<>();

	@After
	public void pauseAll() {
		// cancels Home's reminder and the list's animation timers
		for (ActivityController<?> c : started) c.pause();
	}

	/** Starts the screen that Home started, Home going to the background. */
	private <T extends Activity> T start(Class<T> type, ActivityController<ActivityHome> home) {
		// Takes the screen Home started and checks its class, then pauses and stops Home as a move
		// to the background would.
		Intent intent = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		home.pause().stop();
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		started.add(c);
		return c.get();
	}

	private ActivityController<ActivityHome> home() {
		ActivityController<ActivityHome> c = Robolectric.buildActivity(ActivityHome.class).setup();
		started.add(c);
		return c;
	}

	private static ListView cities(Activity activity) {
		ListView list = ((FragmentCittaRif) activity.getFragmentManager().findFragmentByTag("fragmentCittaRif")).getListView();
		// The list fills after a load, so this waits until the adapter has rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((GuiItem) list.getItemAtPosition(i)).getName());
		return names;
	}

	private static void tap(ListView list, String name) {
		int i = names(list).indexOf(name);
		// performItemClick needs a row view, which is taken from the adapter. Idling the looper
		// runs the work the click posted.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstRunChoosesTheCitySortedAndSearched() {
		ActivityController<ActivityHome> home = home();
		Activity tutorial = start(ActivityTutorial.class, home);
		ListView list = cities(tutorial);
		// Three cities, in alphabetical order.
		assertEquals(List.of("Milano", "Palermo", "Torino"), names(list));

		MenuItem item = shadowOf(tutorial).getOptionsMenu().getItem(0);
		assertTrue(item.isVisible());
		SearchView search = (SearchView) item.getActionView();
		// The query "tor" leaves Torino alone, so the filter ignores case.
		search.setQuery("tor", false);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(List.of("Torino"), names(list));
		tap(list, "Torino");

		assertTrue(tutorial.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
		// Restarting Home reads the saved city. No new start means the tutorial is not shown
		// again.
		home.restart().start().resume();
		assertEquals("Torino", ((Button) home.get().findViewById(R.id.btnHomeCittaRif)).getText().toString());
		assertNull(shadowOf(home.get()).getNextStartedActivity());
	}

	@Test
	public void homeCityButtonChangesCityAndCityWithoutShopsIsArriving() {
		CittaRifHandler.getInstance(RuntimeEnvironment.getApplication()).saveCitta("Torino");
		ActivityController<ActivityHome> home = home();
		home.get().findViewById(R.id.btnHomeCittaRif).performClick();
		Activity choice = start(ActivityCittaRif.class, home);
		// a rotation keeps one list
		choice = started.get(started.size() - 1).recreate().get();
		assertEquals(1, choice.getFragmentManager().getFragments().size());
		ListView list = cities(choice);

		tap(list, "Palermo");
		// Palermo has no shops: the alert takes its name as the title, and the saved city stays
		// Torino.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Palermo", shadowOf(alert).getTitle().toString());
		assertEquals(choice.getString(R.string.ALERT_FRAG_CITTA_ARRIVIAMO), shadowOf(alert).getMessage().toString());
		assertFalse(choice.isFinishing());
		assertEquals("Torino", CittaRifHandler.getInstance(choice).getCitta());

		alert.dismiss();
		// Milano finishes the screen at once, and Home then shows it.
		tap(list, "Milano");
		assertTrue(choice.isFinishing());
		home.restart().start().resume();
		assertEquals("Milano", ((Button) home.get().findViewById(R.id.btnHomeCittaRif)).getText().toString());
	}
}
