/*
 * Stand-in for the zbar half of the barcode scanner library (me.dm7.barcodescanner.zbar), whose
 * native zbar libraries do not load on this JVM. It is a core BarcodeScannerView (camera, preview
 * and view finder come from the served core AAR) that decodes the camera's NV21 preview frames
 * with ZXing and hands the text to its ResultHandler as a Result, on the main thread.
 */
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import me.dm7.barcodescanner.core.BarcodeScannerView;

public class ZBarScannerView extends BarcodeScannerView {

	public interface ResultHandler {
		void handleResult(Result rawResult);
	}

	private final MultiFormatReader reader = new MultiFormatReader();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ResultHandler resultHandler;

	public ZBarScannerView(Context context) {
		super(context);
	}

	public void setResultHandler(ResultHandler resultHandler) {
		this.resultHandler = resultHandler;
	}

	/**
	 * Runs for each one-shot preview frame, on the thread that opened the camera. A frame without a
	 * code asks for the next one; a read code stops the frames and goes to the handler.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		final ResultHandler handler = resultHandler;
		if (handler == null || data == null) {
			return;
		}
		final String text = decode(data, camera.getParameters().getPreviewSize());
		if (text == null) {
			try {
				camera.setOneShotPreviewCallback(this);
			} catch (RuntimeException e) {
				// camera released by stopCamera meanwhile
			}
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				handler.handleResult(new Result(text));
			}
		});
	}

	private String decode(byte[] data, Camera.Size size) {
		// NV21: the first width * height bytes are the luminance plane, all ZXing reads
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}
}
