/*
 * Shows the points screen: it sets the layout and an action bar with no title, then puts a new
 * FragmentCardPuntiNuovi into the fragPunti container under that fragment's tag, replacing
 * whatever was there.
 */
package it.performer.smartnetcard.Punti;

import android.app.Activity;
import android.os.Bundle;

import it.performer.Utilities.SMActionBarHandler;
import it.performer.smartnetcard.R;

public class ActivityPunti extends Activity {
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punti);
        SMActionBarHandler.bar(this, "", R.drawable.background_action_bar);

        FragmentCardPuntiNuovi fragmentCardPunti = new FragmentCardPuntiNuovi();
        getFragmentManager().beginTransaction().replace(R.id.fragPunti, fragmentCardPunti, fragmentCardPunti.FRAGMENT_TAG).commit();
    }
}
