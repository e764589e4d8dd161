/*
 * Lets the user publish one image with an editable caption as a Facebook photo through the
 * SimpleFacebook library. The intent supplies the image description, an optional action bar title
 * and an optional starting caption. onCreate shows the title and the text, and hands the image
 * description to the shared ImageLoader with a listener for the preview. A button click shows the
 * menu spinner, configures SimpleFacebook, logs in if needed and then publishes. A publish
 * failure, a publish exception or a login exception logs out and back in once per click, tracked
 * by retried, and a successful post closes the screen.
 */
package it.performer.Utilities.FaceBook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import it.performer.Utilities.ImageLoader.ImageInfo;
import it.performer.Utilities.ImageLoader.ImageLoader;
import it.performer.Utilities.ImageLoader.ImageLoaderListener;
import it.performer.Utilities.Log;
import it.performer.Utilities.SMActionBarHandler;
import it.performer.smartnetcard.Handlers.ActivityResultHandler;
import it.performer.smartnetcard.R;

import java.io.File;
import java.util.List;

public class FacebookPost extends Activity {
    /**
     * Required extra holding a Parcelable ImageInfo. onCreate assigns a listener to it with no
     * null check, and performFacebookPost reads the image file through it.
     */
    public static final String FB_POST_IMAGE = "it.performer.yes.facebook.post.imageInfo";
    /**
     * Optional extra; when it is absent, onCreate titles the bar with a string resource instead.
     */
    public static final String FB_POST_TITLE = "it.performer.yes.facebook.post.title";
    /**
     * Optional extra used as the starting caption; when it is absent, the edit box keeps its
     * layout text.
     */
    public static final String FB_POST_TEXT = "it.performer.yes.facebook.post.text";
    /**
     * Created by configureFacebookLogin on the first click, so it stays null until then;
     * onActivityResult checks for that.
     */
    private SimpleFacebook simpleFacebook;
    private Button btnPost;
    private EditText editTextPost;
    private ImageInfo imageInfo;
    /**
     * Assigned in onCreateOptionsMenu. The click and callback code uses it with no null check, so
     * the menu must exist before the button is pressed.
     */
    private ProgressBar progressBar;
    /**
     * True once the current click has already logged out and in again after a failure;
     * postWithFaceBook resets it.
     */
    private boolean retried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_post);
        // Passing true enables the up arrow, which onOptionsItemSelected handles by finishing.
        if (getPostTitle() != null)
            SMActionBarHandler.bar(this, getPostTitle(), R.drawable.background_action_bar, true);
        else
            SMActionBarHandler.bar(this, R.string.ACT_REG_TEXT_CONOSCENZA_FACEBOOK, R.drawable.background_action_bar, true);

        btnPost = (Button) findViewById(R.id.btnFaceBookPost);
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postWithFaceBook();
            }
        });

        editTextPost = (EditText) findViewById(R.id.editTextFaceBookPost);
        if (getPostText() != null)
            editTextPost.setText(getPostText());

        ImageView imgViewPost = (ImageView) findViewById(R.id.photo);
        ProgressBar imgViewProgress = (ProgressBar) findViewById(R.id.progressBarPhoto);
        imageInfo = getPostImageInfo();
        // The listener is bound to the preview view and its own spinner, which are separate from
        // the menu spinner used while posting.
        imageInfo.listener = new ImageLoaderListener(imgViewPost, imgViewProgress);
        ImageLoader.getInstance(this).checkImage(imageInfo);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The item's action view is a progress bar kept invisible until a post starts; returning
        // true makes the menu shown.
        MenuItem progressItem = menu.add("Progress");
        progressItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        progressItem.setActionView(R.layout.progress_bar);
        progressBar = (ProgressBar)progressItem.getActionView().findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, shown as the up arrow, closes the screen; every item is reported as handled by
        // returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Facebook login request code
            case ActivityResultHandler.ActivityFacebookResult:
                // SimpleFacebook completes its login from this result. It is forwarded only for
                // the Facebook request code, and only when a click has already created the
                // instance.
                if(simpleFacebook != null)
                    simpleFacebook.onActivityResult(requestCode, resultCode, data);
                Log.i("Facebook : Logged");
                break;

            default:
                break;
        }
    }

    private void postWithFaceBook() {
        // Button and spinner are restored when login is cancelled or fails, or a failure comes again
        // after the new login. A successful post finishes the activity instead.
        progressBar.setVisibility(View.VISIBLE);
        btnPost.setEnabled(false);
        // Each click gets its own single logout-and-login retry.
        retried = false;
        // The configuration is set before getInstance so the instance uses these permissions; both
        // run on every click.
        configureFacebookLogin();
        checkFacebookLogin();
    }

    private void configureFacebookLogin() {
        Permission[] permissions = {
                Permission.USER_PHOTOS,
                Permission.PUBLISH_ACTION,
        };

        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setPermissions(permissions)
                .build();

        SimpleFacebook.setConfiguration(configuration);
        simpleFacebook = SimpleFacebook.getInstance(this);
    }

    private void checkFacebookLogin() {
        // An existing session goes straight to publishing; otherwise the login success callback
        // publishes.
        if (!simpleFacebook.isLogin())
            performFacebookLogin();
        else
            performFacebookPost();
    }

    private void performFacebookLogin() {
        simpleFacebook.login(new OnLoginListener() {
            @Override
            public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
                Log.i("Facebook Login Loged");
                performFacebookPost();
            }

            @Override
            public void onCancel() {
                progressBar.setVisibility(View.INVISIBLE);
                btnPost.setEnabled(true);
            }

            @Override
            public void onException(Throwable throwable) {
                Log.i("Facebook Login: onException: " + throwable.getMessage());
                // Logging out leads, through the logout callback, to a fresh login. A repeated
                // exception ends the attempt there.
                performFacebookLogout();
            }

            @Override
            public void onFail(String reason) {
                Log.i("Facebook Login onFail: " + reason);
                progressBar.setVisibility(View.INVISIBLE);
                btnPost.setEnabled(true);
            }
        });
    }

    private void performFacebookPost() {
        // The image is read back from ImageLoader as a file for the same ImageInfo shown in
        // onCreate. The caption becomes the photo name, or an empty name when the text is null.
        File imageFile = ImageLoader.getInstance(this).getImageFile(imageInfo);

        Photo photo = new Photo.Builder()
                .setImage(imageFile)
                .setName(editTextPost.getText()!=null?editTextPost.getText().toString():"")
                .build();

        simpleFacebook.publish(photo, false, new OnPublishListener() {
            @Override
            public void onFail(String reason) {
                Log.i("FaceBook Post Fail: " + reason);
                // A first failed publish logs out, and the logout callback logs in again, which
                // publishes again on success.
                performFacebookLogout();
            }

            @Override
            public void onException(Throwable throwable) {
                Log.i("FaceBook Post onException: " + throwable);
                performFacebookLogout();
            }

            @Override
            public void onThinking() {
                Log.i("FaceBook Post onThinking: ");
            }

            @Override
            public void onComplete(String postId) {
                Log.i("FaceBook Post Published successfully. The new post id = " + postId);
                // Finishing ends the screen, so on success the spinner and button are not
                // restored.
                finish();
            }
        });
    }

    private void performFacebookLogout() {
        // Only the first failure of an attempt logs out and in again; the next one ends it.
        if (retried) {
            progressBar.setVisibility(View.INVISIBLE);
            btnPost.setEnabled(true);
            return;
        }
        retried = true;
        // The logout callback starts a new login, whose success publishes again. Example: publish
        // fails, logout, login, publish fails again, and this method now sees retried true and
        // restores the button.
        simpleFacebook.logout(new OnLogoutListener() {
            @Override
            public void onLogout() {
                performFacebookLogin();
            }
        });
    }

    private ImageInfo getPostImageInfo() {
        return getIntent().getParcelableExtra(FB_POST_IMAGE);
    }

    private String getPostTitle() {
        return getIntent().getStringExtra(FB_POST_TITLE);
    }

    private String getPostText() {
        return getIntent().getStringExtra(FB_POST_TEXT);
    }
}
