package it.performer.smartnetcard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import it.performer.Utilities.ImageLoader.ImageLoader;
import it.performer.smartnetcard.Handlers.CittaRifHandler;

/** Torino saved (no tutorial), a fresh image loader (kept by the app across tests otherwise), readers of the list screens. */
public abstract class ListHarness extends Harness {

	@Before
	public void torino() throws Exception {
		newImageLoader();
		CittaRifHandler.getInstance(RuntimeEnvironment.getApplication()).saveCitta("Torino");
	}

	/** Points the app at a loopback server answering its requests with these texts in turn, then the last one again. */
	protected void replyWith(String... bodies) throws Exception {
		AtomicInteger requests = new AtomicInteger();
		serve(ex -> {
			byte[] b = bodies[Math.min(requests.getAndIncrement(), bodies.length - 1)].getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
	}

	@After
	public void dropImageLoader() throws Exception {
		newImageLoader();
	}

	private static void newImageLoader() throws Exception {
		Field f = ImageLoader.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static ActivityTabBar tab(int tab) {
		return start(ActivityTabBar.class, new Intent(RuntimeEnvironment.getApplication(), ActivityTabBar.class)
				.putExtra("it.performer.yes.tab_bar.tab.current", tab));
	}

	/** The list of the fragment shown in the container, once it has rows (or an alert came). */
	static ListView list(Activity a, int container) {
		ListView[] lv = new ListView[1];
		waitFor(() -> (lv[0] = a.findViewById(container).findViewById(android.R.id.list)) != null
				&& lv[0].getAdapter() != null && lv[0].getAdapter().getCount() > 0);
		return lv[0];
	}

	/** What each row shows in the given TextView (or in its last TextView, for a row without it). */
	static List<String> rows(ListView lv, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			ViewGroup row = (ViewGroup) lv.getAdapter().getView(i, null, lv);
			View v = row.findViewById(id);
			for (int c = 0; v == null && c < row.getChildCount(); c++)
				if (row.getChildAt(c) instanceof TextView) v = row.getChildAt(c);
			texts.add(((TextView) v).getText().toString());
		}
		return texts;
	}

	/** Title and details of each row of a detail table. */
	static List<String> table(Activity a) {
		LinearLayout t = a.findViewById(R.id.tableLayout);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < t.getChildCount(); i++)
			texts.add(((TextView) t.getChildAt(i).findViewById(R.id.txtViewRowTitle)).getText() + "|"
					+ ((TextView) t.getChildAt(i).findViewById(R.id.txtViewRowDetails)).getText());
		return texts;
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static AlertDialog alert() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String text(AlertDialog d) {
		return shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
	}
}
