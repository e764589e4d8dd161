/*
 * Binds the sound switch to SoundHandler, saving each toggle at once, and opens ActivityCittaRif
 * to change the city, whose current name is shown on the button.
 */
package it.performer.smartnetcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Switch;

import it.performer.Utilities.SMActionBarHandler;
import it.performer.smartnetcard.Handlers.CittaRifHandler;
import it.performer.smartnetcard.Handlers.SoundHandler;

/**
 * Settings: the sound switch kept by SoundHandler and the change of reference city.
 */
public class ActivitySettings extends Activity {
	
	/* LIFECYCLE */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		SMActionBarHandler.bar(this, R.string.ACT_SET_TITLE, R.drawable.background_action_bar, true);
		
		Switch switchSettingsSound = (Switch) findViewById(R.id.switchSettingsSound);
		// The initial state is set before the listener is attached, so loading it does not save it
		// again.
		switchSettingsSound.setChecked(SoundHandler.getInstance(this).isSoundOn());
		switchSettingsSound.setOnCheckedChangeListener((buttonView, isChecked) -> SoundHandler.getInstance(this).saveSound(isChecked));
		findViewById(R.id.btnSettingsCittaRif).setOnClickListener(v -> startActivity(new Intent(this, ActivityCittaRif.class)));
		
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		// Set on every onStart, so a city picked in ActivityCittaRif shows up on return.
		Button btnSettingsCittaRif = (Button) findViewById(R.id.btnSettingsCittaRif);
		btnSettingsCittaRif.setText(getString(R.string.ACT_SET_CITTA, CittaRifHandler.getInstance(this).getCitta()));
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Every item is reported as handled, so no menu item reaches the default handling.
		return true;
		
	}
	
}
