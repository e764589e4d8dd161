/*
 * Shows a server message in a separate dialog built from context strings. show is redirected to
 * that inner dialog, and its neutral button has no listener, so pressing it just dismisses the
 * dialog.
 */
package it.performer.smartnetcard.Server;

import android.app.AlertDialog;
import android.content.Context;

import it.performer.smartnetcard.R;

public class ServerAlert extends AlertDialog {

    private AlertDialog dialog;

    public ServerAlert(Context context, String message) {
        super(context);

        dialog = new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(context.getString(R.string.ALERT_SERV_TITLE))
                .setMessage(message)
                .setNeutralButton(context.getString(R.string.CANCEL), null)
                .create();
    }

    @Override
    public void show() {
        dialog.show();
    }

}
