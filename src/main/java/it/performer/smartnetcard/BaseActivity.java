/*
 * On every resume, if BaseApplication.didBecameActive() returns true, it calls
 * PuntiHandler.checkPuntiNuovi; each subclass inherits this check.
 */
package it.performer.smartnetcard;

import android.app.Activity;
import android.util.Log;

import it.performer.smartnetcard.Handlers.PuntiHandler;

public abstract class BaseActivity extends Activity {
    @Override
    public void onResume() {
        super.onResume();
        BaseApplication application = (BaseApplication) getApplication();
        if (application.didBecameActive()){
            Log.d("PUNTI", "BaseActivity");
            PuntiHandler.getInstance(getApplicationContext()).checkPuntiNuovi();
        }
    }
}
