/*
 * Main menu screen that routes to the app's sections and runs periodic housekeeping. onStart wires
 * the buttons, shows the reference city and fires sending of stored purchases, and onStop cancels
 * that send. onResume opens the tutorial until it is passed and schedules a registration check
 * three seconds later. onPause cancels that check if it has not yet run. Clicks open the tab bar
 * on a given tab, search, settings or the city picker. Without a connection, every button except
 * settings leads to the no-internet screen.
 */
package it.performer.smartnetcard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import it.performer.Utilities.ImageLoader.ImageLoader;
import it.performer.Utilities.SMActionBarHandler;
import it.performer.Utilities.Units;
import it.performer.smartnetcard.Handlers.AcquistiHandler;
import it.performer.smartnetcard.Handlers.ActivityResultHandler;
import it.performer.smartnetcard.Handlers.CittaRifHandler;
import it.performer.smartnetcard.Handlers.ReachabilityHandler;
import it.performer.smartnetcard.Handlers.RegistrationHandler;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityHome extends BaseActivity implements View.OnClickListener {
	
	/* FIELDS */
	private Timer timer;
	
	/* LIFECYCLE */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		SMActionBarHandler.bar(this, R.string.ACT_HOME_TITLE, R.drawable.background_action_bar);
		// Runs once per creation, not on each return to the screen.
		performImageLoaderCleaning();

	}
	
	@Override
	protected void onRestart() {
		
		super.onRestart();
		
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		
		// Loaded from assets on each start; the file name must match the asset exactly.
		Typeface type = Typeface.createFromAsset(getAssets(), "Lobster 1.4.otf");
		Button btnHomeCittaRif = (Button)findViewById(R.id.btnHomeCittaRif);
		// Re-read on each start, so a city changed in ActivityCittaRif shows when the user comes
		// back.
		btnHomeCittaRif.setText(CittaRifHandler.getInstance(this).getCitta());
		btnHomeCittaRif.setTypeface(type);
		btnHomeCittaRif.setOnClickListener(this);
		
		LinearLayout linearlayHome = (LinearLayout)findViewById(R.id.linearlayHomeBtnRotate);
		linearlayHome.setRotation(-15);
		
		int height = findViewById(R.id.layOrange).getBackground().getIntrinsicHeight();
		// The intrinsic height of the background drawable, scaled by Units.getScreenRatioForDP,
		// becomes the minimum height.
		findViewById(R.id.layOrange).setMinimumHeight(Units.getScreenRatioForDP(this, height));
		
		findViewById(R.id.imageBtnHomeCard).setOnClickListener(this);
		findViewById(R.id.imageBtnHomeDay).setOnClickListener(this);
		findViewById(R.id.imageBtnHomeNight).setOnClickListener(this);
		findViewById(R.id.imageBtnOccasioni).setOnClickListener(this);
		findViewById(R.id.imageBtnHomeEventi).setOnClickListener(this);
		findViewById(R.id.imageBtnHomeRicerca).setOnClickListener(this);
		findViewById(R.id.imageBtnHomeSettings).setOnClickListener(this);

		// Paired with the cancel in onStop, so sending is attempted only while the screen is
		// visible.
		AcquistiHandler.getInstance(getApplicationContext()).fireSendAcquistiToServer();
		
	}
	
	public void onResume() {
		
		super.onResume();
		
		//  TUTORIAL
		if (!CittaRifHandler.getInstance(this).isTutorialPassed()) {
			// Checked on every resume, so coming back from the tutorial without passing it starts
			// the tutorial again.
			Intent intent = new Intent(this, ActivityTutorial.class);
			startActivity(intent);
		}
				
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				performCheckRegistration();
			}
		}, 3000);
		
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		// Leaving within three seconds drops the pending registration check.
		timer.cancel();
		
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
		AcquistiHandler.getInstance(this).fireCancelSendAcquistiToServer();
		
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
	}
	
	/* VIEWS */
	@Override
	public void onClick(View v) {
		
		// Settings stays reachable offline; any other button, the city button included, opens the
		// no-internet screen.
		if (!ReachabilityHandler.isConnectedToInternet(this) && v.getId() != R.id.imageBtnHomeSettings) {
			startActivityNointernet();
		} else {
			switch (v.getId()) {
		
				// Tab indices: occasioni 0, day 1, card 2, night 3, events 4.
				case R.id.imageBtnHomeCard:
					startActivityTabBarForResult(2);
					break;
				case R.id.imageBtnHomeDay:
					startActivityTabBarForResult(1);
					break;
				case R.id.imageBtnHomeNight:
					startActivityTabBarForResult(3);
					break;
				case R.id.imageBtnOccasioni:
					startActivityTabBarForResult(0);
					break;
				case R.id.imageBtnHomeEventi:
					startActivityTabBarForResult(4);
					break;
				
				case R.id.imageBtnHomeRicerca:
					Intent intentSearch = new Intent(this, ActivityRicerca.class);
					startActivity(intentSearch);
					break;
				case R.id.imageBtnHomeSettings:
					Intent intentSettings = new Intent(this, ActivitySettings.class);
					// onActivityResult acts on neither the settings nor the tab bar result.
					startActivityForResult(intentSettings, ActivityResultHandler.ActivitySettingsResult);
					break;
				
				case R.id.btnHomeCittaRif:
					Intent intent = new Intent(this, ActivityCittaRif.class);
					startActivity(intent);
					break;
					
			}
		}
		
	}
	
	/* LOGIC */
	private void startActivityTabBarForResult(int tab_to_open) {
		
		Intent intent = new Intent(this, ActivityTabBar.class);
		// The receiving ActivityTabBar reads this extra to choose its opening tab.
		intent.putExtra("it.performer.yes.tab_bar.tab.current", tab_to_open);
		startActivityForResult(intent, ActivityResultHandler.ActivityTabBarResult);
		
	}
	
	private void startActivityNointernet() {
		
		Intent intent = new Intent(this, ActivityNoInternet.class);
		startActivity(intent);
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		
			// TabBarActivity
		    case ActivityResultHandler.ActivityTabBarResult:
		      	break;
		      	
		}
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
	    // Only when this is the last activity in the task does back ask for confirmation;
	    // returning true consumes the key.
	    if (keyCode == KeyEvent.KEYCODE_BACK && isTaskRoot()) {
	        new AlertDialog.Builder(this).
		        setIcon(android.R.drawable.ic_dialog_alert).
		        setTitle(getString(R.string.ALERT_QUIT_TITLE)).
		        setMessage(getString(R.string.ALERT_QUIT_MSG)).
		        setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
		        }).
		        setNegativeButton(getString(R.string.NO), null).
		        show();
	        return true;
	    }
	    
	    return super.onKeyDown(keyCode, event);
	    
	}
	
	private void performCheckRegistration() {
		
		// The listener may be called from the Timer thread, so the alert is posted to the UI
		// thread before touching views.
		RegistrationHandler registrationHandler = RegistrationHandler.getInstance(getApplicationContext(), new RegistrationHandler.RegistrationHandlerListener() {
			@Override
			public void onTryRegister() {
				ActivityHome.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						performRegistrationAlert();
					}
				});
			}
		});
		registrationHandler.startChecking();
		
	}
	
	private void performRegistrationAlert() {
			
			new AlertDialog.Builder(this).
			setIcon(android.R.drawable.ic_dialog_alert).
			setTitle(getString(R.string.ALERT_REG_TITLE)).
			setMessage(getString(R.string.ALERT_REG_MESS_CONVIENE)).
			setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Accepting opens the tab bar on the card tab, index 2.
					startActivityTabBarForResult(2);
				}
			}).
			setNegativeButton(getString(R.string.NO), null).
			show();
			
	}
    
    private void performImageLoaderCleaning() {
    	
    	// Clears the image loader's directory through ImageLoader, using the application context.
    	ImageLoader.cleanImageLoaderDir(getApplicationContext());
    	
    }
	
}
