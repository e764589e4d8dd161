/*
 * Robolectric tests of loading points for a purchase. The first test logs in as Mario, scans a
 * shop's QR code from a synthetic camera frame, enters an amount and confirms. It then finds the
 * purchase on the server and in the points list. The second test checks the amount field and that
 * a purchase the server refuses stays queued. Both read pending purchases from the AcquistiFile
 * preferences, which empty once the server accepts them.
 */
package it.performer.smartnetcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import it.performer.smartnetcard.Handlers.AcquistiHandler;
import it.performer.smartnetcard.Handlers.CardHandler;
import it.performer.smartnetcard.JSON.Card;
import me.dm7.barcodescanner.core.CameraPreview;

public class CaricaPuntiTest extends Harness {

	/**
	 * Purchases still waiting to be sent; the tests look only at its size and values.
	 */
	private final SharedPreferences queue = RuntimeEnvironment.getApplication().getSharedPreferences("AcquistiFile", 0);

	@Test
	public void scanAmountAndFindPurchaseOnServerAndInPoints() throws Exception {
		ActivityTabBar tab = PuntiTest.cardTab("mario.rossi@example.com", "mario123").get();
		tab.findViewById(R.id.btnCardCaricaPunti).performClick();
		Intent scan = shadowOf(tab).getNextStartedActivityForResult().intent;
		assertEquals(ActivityCardZBarScanner.class.getName(), scan.getComponent().getClassName());

		// scan returns once the scanner has read the code and started the load screen.
		ActivityCardZBarScanner scanner = scan(scan, "TO-PV-101");
		IntentForResult load = shadowOf(scanner).getNextStartedActivityForResult();
		assertEquals(204, load.requestCode);
		ActivityCardCaricaPunti carica = Robolectric.buildActivity(ActivityCardCaricaPunti.class, load.intent).setup().get();
		((EditText) carica.findViewById(R.id.editTextCaricaPuntiImporto)).setText("30");
		carica.findViewById(R.id.btnCaricaPuntiConfirm).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> queue.getAll().isEmpty()); // accepted by the server: dropped from the queue
		assertEquals(Activity.RESULT_OK, shadowOf(carica).getResultCode());
		// Given the OK result, the scanner finishes and hands the scanned code back as its QRCODE
		// extra.
		shadowOf(scanner).receiveResult(load.intent, Activity.RESULT_OK, shadowOf(carica).getResultIntent());
		assertTrue(scanner.isFinishing());
		assertEquals("TO-PV-101", shadowOf(scanner).getResultIntent().getStringExtra(ActivityCardZBarScanner.QRCODE));

		JsonObject found = null;
		// Looks for a purchase of this shop on card 1; an amount of 30 must have given 30 points.
		for (java.util.Map.Entry<String, JsonElement> e : serverPurchases().entrySet())
			if (e.getValue().getAsJsonObject().get("_CODIFICA_PUNTOVENDITA").getAsString().equals("TO-PV-101")
					&& e.getValue().getAsJsonObject().get("_KF_CARD").getAsString().equals("1"))
				found = e.getValue().getAsJsonObject();
		assertNotNull(found);
		assertEquals("30", found.get("PUNTICARD").getAsString());

		tab.findViewById(R.id.btnCardPunti).performClick();
		ExpandableListAdapter points = PuntiTest.points(tab);
		assertEquals("I Miei Acquisti (2) 70", PuntiTest.group(points, 0));
		assertEquals("Totale 75", PuntiTest.group(points, 4));
	}

	@Test
	public void amountCheckAndRefusedPurchaseStaysQueued() {
		// A card with id 1 lets the screen build a purchase without a login.
		Card card = new Card();
		card.id = "1";
		CardHandler.getInstance(RuntimeEnvironment.getApplication()).saveCard(card);
		ActivityCardCaricaPunti carica = Robolectric.buildActivity(ActivityCardCaricaPunti.class,
				new Intent().putExtra(ActivityCardZBarScanner.QRCODE, "XX-PV-999")).setup().get();
		EditText importo = carica.findViewById(R.id.editTextCaricaPuntiImporto);
		// An empty amount and "12,50" both get the required-field error and queue nothing, so a
		// comma is not accepted as input.
		for (String text : new String[] {"", "12,50"}) {
			importo.setText(text);
			carica.findViewById(R.id.btnCaricaPuntiConfirm).performClick();
			assertEquals(carica.getString(R.string.ACT_CARD_CARICA_PUNTI_MESS_ERR_FIELD_REQUIRED), importo.getError().toString());
			assertTrue(queue.getAll().isEmpty());
		}
		importo.setText("1234.50");
		carica.findViewById(R.id.btnCaricaPuntiConfirm).performClick();
		assertFalse(carica.findViewById(R.id.btnCaricaPuntiConfirm).isEnabled());
		// The handler's OkHttp client is read by reflection. Once no call runs, idling the main
		// looper runs the response callback before the queue is read.
		OkHttpClient client = ReflectionHelpers.getField(ReflectionHelpers.getField(
				AcquistiHandler.getInstance(carica), "serverDataCollector"), "okHttpClient");
		waitFor(() -> client.getDispatcher().getRunningCallCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, queue.getAll().size()); // unknown shop code: refused, kept for the next send
		// The stored amount uses a decimal comma and drops the trailing zero, so "1234.50" becomes
		// "1234,5".
		assertTrue(queue.getAll().values().iterator().next().toString().contains("\"importo\":\"1234,5\""));
	}

	/** Opens the scanner with the camera granted and shows it a frame holding the QR code. */
	static ActivityCardZBarScanner scan(Intent intent, String code) throws Exception {
		// A camera with id 0 and the CAMERA permission let the scanner open a camera.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		ActivityCardZBarScanner scanner = Robolectric.buildActivity(ActivityCardZBarScanner.class, intent).setup().get();
		// The scanner view is the first child of the content root. Its children are added later,
		// hence the wait, and the first of them holds the CameraPreview.
		ViewGroup view = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> view.getChildCount() > 0);
		((CameraPreview) ((ViewGroup) view.getChildAt(0)).getChildAt(0)).showCameraPreview();
		Camera camera = ReflectionHelpers.getField(view, "mCamera");
		Camera.Size s = camera.getParameters().getPreviewSize();
		// The code is a square whose side equals the preview height, so it fits in the left part
		// of the frame.
		BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, s.height, s.height);
		// This is a YUV 4:2:0 frame: width * height luminance bytes, then half as many chroma
		// bytes. For example, 640 by 480 gives 307,200 + 153,600 = 460,800. The 128 fill keeps the
		// chroma neutral. Luminance is 0 on dark modules and 255 elsewhere, including every column
		// at or past the height.
		byte[] frame = new byte[s.width * s.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < s.height; y++)
			for (int x = 0; x < s.width; x++)
				frame[y * s.width + x] = x < s.height && qr.get(x, y) ? 0 : (byte) 255;
		// The frame goes to the preview callback as if the camera had produced it, and the wait
		// lasts until the scanner starts the load screen.
		shadowOf(camera).invokePreviewCallback(frame);
		waitFor(() -> shadowOf(scanner).peekNextStartedActivityForResult() != null);
		return scanner;
	}

	/** Mario's purchases, read from the stand-in after logging in as he does. */
	private JsonObject serverPurchases() throws Exception {
		// Logs in by a direct POST and keeps only the name=value part of Set-Cookie, which the
		// list request then sends. snc_dati maps each purchase to a JSON object.
		String base = "http://127.0.0.1:" + server.getPort() + "/";
		HttpURLConnection login = (HttpURLConnection) new URL(base + "login.php").openConnection();
		login.setDoOutput(true);
		try (OutputStream out = login.getOutputStream()) {
			out.write("cliente_email=mario.rossi%40example.com&cliente_password=mario123".getBytes("UTF-8"));
		}
		String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
		HttpURLConnection list = (HttpURLConnection) new URL(base + "lista_acquisti_card.php").openConnection();
		list.setRequestProperty("Cookie", cookie);
		return JsonParser.parseReader(new InputStreamReader(list.getInputStream(), "UTF-8")).getAsJsonObject()
				.getAsJsonObject("snc_dati");
	}
}
