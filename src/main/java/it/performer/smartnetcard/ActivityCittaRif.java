/*
 * Hosts FragmentCittaRif under the shared action bar with an empty title.
 */
package it.performer.smartnetcard;

import android.app.Activity;
import android.os.Bundle;

import it.performer.Utilities.SMActionBarHandler;

public class ActivityCittaRif extends Activity {
	
	/* LIFECYCLE */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citta_rif);
		SMActionBarHandler.bar(this, "", R.drawable.background_action_bar);
		
		// After a recreation the restored fragment is already in the container.
		if (savedInstanceState == null) {
			FragmentCittaRif frag = new FragmentCittaRif();
			// Tagged with the fragment's FRAGMENT_TAG so it can be found later by that tag.
			getFragmentManager().beginTransaction().add(R.id.fragmentCittaRif, frag, frag.FRAGMENT_TAG).commit();
		}
		
	}
	
}
