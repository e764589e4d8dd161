/*
 * Shows the search screen layout under an action bar with an empty title and the shared
 * background, with no other logic.
 */
package it.performer.smartnetcard;

import android.app.Activity;
import android.os.Bundle;

import it.performer.Utilities.SMActionBarHandler;

public class ActivityRicerca extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ricerca);

        SMActionBarHandler.bar(this, "", R.drawable.background_action_bar);
    }

}
