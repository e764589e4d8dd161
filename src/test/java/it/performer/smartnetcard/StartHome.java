package it.performer.smartnetcard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import it.performer.smartnetcard.Handlers.CittaRifHandler;

/**
 * The start command (README): the app's launcher screen in Robolectric against the loyalty server
 * stand-in, saved as target/home.png. Not a test: Maven runs it only when named with -Dtest=StartHome.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome extends Harness {

	@Test
	public void start() throws Exception {
		CittaRifHandler.getInstance(RuntimeEnvironment.getApplication()).saveCitta("Torino");
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		View screen = home.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/home.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Home screen saved to " + png + " (server stand-in on port " + server.getPort() + ")");
	}
}
