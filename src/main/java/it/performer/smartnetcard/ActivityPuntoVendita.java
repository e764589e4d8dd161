/*
 * Shows the store layout under the shared action bar with an empty title; it holds no logic of its
 * own.
 */
package it.performer.smartnetcard;

import android.app.Activity;
import android.os.Bundle;

import it.performer.Utilities.SMActionBarHandler;

public class ActivityPuntoVendita extends Activity {
	
	/* LIFECYCLE */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_punto_vendita);
		SMActionBarHandler.bar(this, "", R.drawable.background_action_bar);
		
	}
	
}
