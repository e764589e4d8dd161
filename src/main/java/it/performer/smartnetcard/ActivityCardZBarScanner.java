package it.performer.smartnetcard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;

import it.performer.Utilities.Log;
import it.performer.Utilities.SMActionBarHandler;
import it.performer.smartnetcard.Handlers.ActivityResultHandler;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * Reads the shop's QR code with the camera and opens ActivityCardCaricaPunti with it. When the
 * points are loaded it returns RESULT_OK with the code under QRCODE and closes.
 */
public class ActivityCardZBarScanner extends Activity implements ZBarScannerView.ResultHandler {

	/* EXTRA */
	public static final String	QRCODE	= "it.performer.yes.zbarcamera.qrcode";
	
	/* FIELDS */
	private ZBarScannerView		scannerView;
	private String				qrCode;
	
	/* LIFECYCLE */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		scannerView = new ZBarScannerView(this);
		setContentView(scannerView);
		SMActionBarHandler.bar(this, R.string.LABEL_CARD, R.drawable.background_action_bar, true);
		
		// Il permesso della fotocamera si chiede a run time (Android 6 e seguenti)
		if (!hasCameraPermission()) {
			ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.CAMERA },
					ActivityResultHandler.ActivityCardZBarScannerCameraPermision);
		}
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// Without the permission the camera starts on the resume that follows the grant.
		if (hasCameraPermission()) {
			scannerView.setResultHandler(this);
			scannerView.startCamera();
		}
		
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		scannerView.stopCamera();
		
	}
	
	/* BAR BUTTONS */
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		
		return true;
		
	}
	
	/* PERMISSION */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Senza fotocamera non c'è niente da leggere
		if (requestCode == ActivityResultHandler.ActivityCardZBarScannerCameraPermision
				&& (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
			finish();
		}
		
	}
	
	private boolean hasCameraPermission() {
		
		return ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
		
	}
	
	/* SCANNER */
	@Override
	public void handleResult(Result rawResult) {
		
		qrCode = rawResult.getContents();
		Log.i("QR CODE: " + qrCode);
		
		Intent intent = new Intent(this, ActivityCardCaricaPunti.class);
		intent.putExtra(QRCODE, qrCode);
		startActivityForResult(intent, ActivityResultHandler.ActivityCardCaricaPuntiResult);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Otherwise the scanner stays open and reads again once resumed.
		if (requestCode == ActivityResultHandler.ActivityCardCaricaPuntiResult && resultCode == RESULT_OK) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra(QRCODE, qrCode);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
		
	}
	
}
