package it.performer.smartnetcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import it.performer.smartnetcard.Handlers.PuntiHandler;
import it.performer.smartnetcard.Handlers.SoundHandler;
import it.performer.smartnetcard.ListAdapters.GuiItemHolder;
import it.performer.smartnetcard.Punti.ActivityPunti;

public class PuntiNuoviTest extends Harness {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void friendsNewPointsShownWhenAppComesToForeground() throws Exception {
		ShadowMediaPlayer[] coin = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> coin[0] = shadow);

		// Sound off: the first start finds the friends' seeded points (2 + 3) and opens ActivityPunti at once.
		SoundHandler.getInstance(app).saveSound(false);
		ActivityController<ActivityTabBar> tab = PuntiTest.cardTab("mario.rossi@example.com", "mario123");
		ActivityController<ActivityPunti> punti = Robolectric.buildActivity(ActivityPunti.class, nextPunti()).setup();
		assertNull(coin[0]);
		assertEquals(app.getString(R.string.PUNTI_NUOVI_TITLE) + " 5", PuntiTest.group(PuntiTest.points(punti.get()), 0));
		punti.pause().stop().destroy();

		// Sound on: Giulia buys for 70 euro while the app is in the background; back in the foreground the coin
		// sounds, then ActivityPunti shows only her new purchase: 7 points to Mario, her level-1 friend.
		SoundHandler.getInstance(app).saveSound(true);
		waitFor(() -> System.currentTimeMillis() / 1000 > PuntiHandler.getInstance(app).getLastDate());
		tab.pause().stop();
		HttpURLConnection buy = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/carica_acquisti.php").openConnection();
		buy.setDoOutput(true);
		try (OutputStream out = buy.getOutputStream()) {
			out.write("_kf_card=2&_codifica_puntoVendita=TO-PV-101&importo=70".getBytes("UTF-8"));
		}
		assertEquals(200, buy.getResponseCode());
		tab.restart().resume();
		punti = Robolectric.buildActivity(ActivityPunti.class, nextPunti()).setup();
		// played to its end, which releases it
		assertEquals(ShadowMediaPlayer.State.END, coin[0].getState());
		ExpandableListAdapter points = PuntiTest.points(punti.get());
		assertEquals(app.getString(R.string.PUNTI_NUOVI_TITLE) + " 7", PuntiTest.group(points, 0));
		GuiItemHolder giulia = (GuiItemHolder) points.getChildView(1, 0, true, null, null).getTag();
		assertEquals("Giulia Bianchi 7", giulia.name.getText() + " " + giulia.prezzo.getText());
		assertEquals(1, points.getChildrenCount(1));
	}

	/** Waits out PuntiHandler's 7 s timer, the request and the coin (played on the looper's clock). */
	private Intent nextPunti() {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(app).peekNextStartedActivity() != null;
		});
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityPunti.class.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
