package it.performer.smartnetcard;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import stubs.loyalty.LoyaltyServer;

/**
 * Base of the app's tests: a fresh loyalty server stand-in on loopback for each test, the app pointed
 * at it, and the app's singletons cleared so that each test starts from a new install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

	protected LoyaltyServer server;

	@Before
	public void startServer() throws Exception {
		for (String name : new String[] {"Handlers.CittaRifHandler", "Handlers.PuntiHandler", "Handlers.RegistrationHandler",
				"Handlers.CookiePreferences", "Handlers.SoundHandler", "Handlers.AcquistiHandler", "Handlers.CardHandler"}) {
			Field field = Class.forName("it.performer.smartnetcard." + name).getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		// The coin's sound, so that MediaPlayer.create plays it (Robolectric knows no media otherwise).
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication()
				.getPackageName() + "/" + R.raw.coin), new ShadowMediaPlayer.MediaInfo(500, 0));
		server = LoyaltyServer.start(0);
		pointAt(server.getPort());
	}

	/** Points the app at this loopback port (1: nothing listens, its requests fail). */
	protected static void pointAt(int port) {
		System.setProperty("smartnetcard.server", "http://127.0.0.1:" + port + "/");
	}

	private HttpServer other;

	/** Points the app at a loopback server that takes each request and answers none, until it stops. */
	protected HttpServer holdRequests() throws IOException {
		return serve(exchange -> { });
	}

	/** Points the app at a new loopback server with this handler, in place of the previous one. */
	protected HttpServer serve(HttpHandler handler) throws IOException {
		if (other != null) other.stop(0);
		other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", handler);
		other.start();
		pointAt(other.getAddress().getPort());
		return other;
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		if (other != null) other.stop(0);
		System.clearProperty("smartnetcard.server");
		// The app's timers still pending (Home's reminder, PuntiHandler's check) must not fire in the next test.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().equals("java.util.TimerThread")) {
				Field queue = thread.getClass().getDeclaredField("queue");
				queue.setAccessible(true);
				Object tasks = queue.get(thread);
				Method clear = tasks.getClass().getDeclaredMethod("clear");
				clear.setAccessible(true);
				synchronized (tasks) {
					clear.invoke(tasks);
				}
			}
		}
	}

	/** Runs the main looper, letting the server, timers and background tasks answer, until done. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
