/*
 * Robolectric test of the settings screen, reached from the home screen's settings button. It
 * checks that turning the sound switch off survives destroying and rebuilding the screen. It then
 * picks Milano in the city list and checks that the settings screen shows it once it comes back to
 * the foreground. Lifecycle steps are driven by hand on the `ActivityController`s, in the order
 * the system would run them when one screen covers another.
 */
package it.performer.smartnetcard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import it.performer.smartnetcard.Handlers.CittaRifHandler;
import it.performer.smartnetcard.ListAdapters.GuiItem;

public class SettingsTest extends Harness {

	@Test
	public void soundSwitchAndCityChange() {
		CittaRifHandler.getInstance(RuntimeEnvironment.getApplication()).saveCitta("Torino");
		ActivityController<ActivityHome> home = Robolectric.buildActivity(ActivityHome.class).setup();
		home.get().findViewById(R.id.imageBtnHomeSettings).performClick();
		Intent intent = shadowOf(home.get()).getNextStartedActivity();
		// The home screen is paused and stopped before settings is built, as when settings covers
		// it.
		home.pause().stop();
		ActivityController<ActivitySettings> settings = Robolectric.buildActivity(ActivitySettings.class, intent).setup();
		ActivitySettings screen = settings.get();
		assertEquals(screen.getString(R.string.ACT_SET_CITTA, "Torino"), city(screen).getText().toString());

		Switch sound = screen.findViewById(R.id.switchSettingsSound);
		// The switch starts on; after a click and a full destroy, a new instance built from the
		// same intent shows it off, so the choice is kept outside the activity.
		assertTrue(sound.isChecked());
		sound.performClick();
		settings.pause().stop().destroy();
		settings = Robolectric.buildActivity(ActivitySettings.class, intent).setup();
		screen = settings.get();
		assertFalse(((Switch) screen.findViewById(R.id.switchSettingsSound)).isChecked());

		city(screen).performClick();
		Intent choose = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityCittaRif.class.getName(), choose.getComponent().getClassName());
		settings.pause().stop();
		ActivityController<ActivityCittaRif> cities = Robolectric.buildActivity(ActivityCittaRif.class, choose).setup();
		ListView list = ((FragmentCittaRif) cities.get().getFragmentManager().findFragmentByTag("fragmentCittaRif")).getListView();
		// The city list fills after a load; the test waits for all three cities before searching.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		int milano = 0;
		while (!((GuiItem) list.getItemAtPosition(milano)).getName().equals("Milano")) milano++;
		list.performItemClick(null, milano, milano);
		// Idling the main looper runs the work posted by the click, after which the city screen is
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cities.get().isFinishing());
		cities.pause();

		// Settings is only restarted, not rebuilt, so the new city label must be refreshed while
		// it comes back to the foreground.
		settings.restart().start().resume();
		assertEquals(screen.getString(R.string.ACT_SET_CITTA, "Milano"), city(screen).getText().toString());
		settings.pause();
	}

	private static Button city(ActivitySettings screen) {
		return screen.findViewById(R.id.btnSettingsCittaRif);
	}
}
