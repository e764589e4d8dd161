package it.performer.Utilities.Social;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts SocialFragment, which gets this activity's intent extras as its arguments
 * ("ACTIVITY_SOCIAL_NETWORK_TYPE", "ACTIVITY_SOCIAL_TITLE", "ACTIVITY_SOCIAL_POST_IMAGE",
 * "ACTIVITY_SOCIAL_POST_MESSAGE"). The progress dialog is static so the fragment can show and hide it.
 */
public class SocialActivity extends FragmentActivity {

    private static ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(this);
        progressDialog.setOwnerActivity(this);
        progressDialog.setCancelable(false);

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            SocialFragment fragment = new SocialFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.getOwnerActivity() == this) {
            hideProgress();
            progressDialog = null;
        }
        super.onDestroy();
    }

    public static void showProgress(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    public static void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
