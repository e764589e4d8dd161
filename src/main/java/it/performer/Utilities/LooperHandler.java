/*
 * Handler that shows or hides a progress dialog on the thread of the given Looper, driven by
 * message codes.
 */
package it.performer.Utilities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class LooperHandler extends Handler {
    public static final int SHOW_PROGRESS = 0;
    public static final int HIDE_PROGRESS = 1;
    private Context context;
    private ProgressDialog progressDialog;

    public LooperHandler(Looper looper, Context context) {
        super(looper);
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            // Expects the dialog text as a String in obj. Each one creates a new dialog that
            // touches outside it cannot cancel.
            case SHOW_PROGRESS:
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage((String) msg.obj);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                break;

            case HIDE_PROGRESS:
                // Dismisses only the dialog from the latest SHOW_PROGRESS; nothing happens before
                // the first one.
                if (progressDialog != null)
                    progressDialog.dismiss();
                break;

            default:
                break;
        }
    }
}
