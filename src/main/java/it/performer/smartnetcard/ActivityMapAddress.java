/*
 * Declares the extra keys for a map address, an id and an image type, and only sets the map
 * layout; these keys are not read anywhere in this class.
 */
package it.performer.smartnetcard;

import android.app.Activity;
import android.os.Bundle;

public class ActivityMapAddress extends Activity {

	/* EXTRAS */
	public static final String	MAP_ADDRESS		= "it.performer.yes.map.address";
	public static final String	MAP_ID			= "it.performer.yes.map.kp";
	public static final String	MAP_IMAGE_TYPE	= "it.performer.yes.map.imageType";
	
	/* LIFECYCLE */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_address);
		
	}
	
}
