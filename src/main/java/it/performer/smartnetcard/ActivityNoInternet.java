/*
 * Shows FragmentNoInternet under the shared action bar with an empty title, as the screen the home
 * menu opens when offline.
 */
package it.performer.smartnetcard;

import android.app.Activity;
import android.os.Bundle;

import it.performer.Utilities.SMActionBarHandler;

public class ActivityNoInternet extends Activity {
	
	/* LIFECYCLE */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_internet);
		SMActionBarHandler.bar(this, "", R.drawable.background_action_bar);

		FragmentNoInternet frag = new FragmentNoInternet();
		// replace instead of add, so after recreation a new fragment takes the container's place
		// rather than stacking on the restored one.
		getFragmentManager().beginTransaction().replace(R.id.fragNoInternet, frag, frag.FRAGMENT_TAG).commit();
		
	}
	
}
