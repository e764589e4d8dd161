/*
 * Shows a post preview (an image and an editable message taken from the fragment arguments) and
 * lets the user log in to a social network and post that image with the text through the ASNE
 * SocialNetworkManager. onCreateView reads the arguments, starts the image load and keeps the
 * image file, then reuses or creates the manager fragment. Only Facebook is registered with a new
 * manager. The button click either asks for login, with posting resumed in onLoginSuccess, or goes
 * straight to a confirmation dialog. The dialog's Post button sends the photo, and postingComplete
 * reports the result. networkType, imageFile, editText and mSocialNetworkManager are shared across
 * these callbacks.
 */
package it.performer.Utilities.Social;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.SocialNetworkManager;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnPostingCompleteListener;
import com.github.gorbin.asne.facebook.FacebookSocialNetwork;

import it.performer.Utilities.ImageLoader.ImageInfo;
import it.performer.Utilities.ImageLoader.ImageLoader;
import it.performer.Utilities.ImageLoader.ImageLoaderListener;
import it.performer.Utilities.SMActionBarHandler;
import it.performer.smartnetcard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SocialFragment extends Fragment implements SocialNetworkManager.OnInitializationCompleteListener, OnLoginCompleteListener{

    /**
     * The id passed to the constructor is the key that getKp hands to
     * SocialNetworkManager.getSocialNetwork: 1 for Twitter, 4 for Facebook.
     */
    public enum NetworkType {

        Twitter (1, "Twitter"),
        Facebook (4, "Facebook");


        private final int networkId;
        private final String value;

        NetworkType(int networkId, String value)
        {
            this.networkId = networkId;
            this.value = value;
        }

        public int getKp()
        {
            return networkId;
        }

        public String getString()
        {
            return value;
        }

        /**
         * Returns a color resource id, not a color value; onCreateView resolves it through
         * getResources().getColor.
         */
        public int getColor()
        {
            int color;

            switch(this)
            {
                case Twitter:
                    color = R.color.k_sm_color_twitter;
                    break;

                case Facebook:
                    color = R.color.k_sm_color_facebook;
                    break;

                default:
                    color = -1;
            }

            return color;
        }

    };

    private EditText editText;
    private Button loginPostButton;
    private File imageFile;
    private NetworkType networkType;
    public SocialNetworkManager mSocialNetworkManager;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_social_login_post, container, false);
        
        //ActionBar 
        SMActionBarHandler.bar( this, getString(R.string.app_name) , R.drawable.background_action_bar, true);
        // A title from the arguments takes precedence over the fixed Facebook string resource.
        if(getPostTitle()!=null)
        	SMActionBarHandler.bar( this, getPostTitle(), R.drawable.background_action_bar, true);
        else 
        	SMActionBarHandler.bar( this, getString(R.string.ACT_REG_TEXT_CONOSCENZA_FACEBOOK), R.drawable.background_action_bar, true);
        
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
        editText = (EditText) rootView.findViewById(R.id.editText);
        loginPostButton = (Button) rootView.findViewById(R.id.socialLoginPostButton);
        loginPostButton.setOnClickListener(loginClick);

        ProgressBar imgViewProgress = (ProgressBar) rootView.findViewById(R.id.progressBarPhoto);
        ImageInfo imageInfo = getPostImageInfo();
        imageInfo.listener = new ImageLoaderListener(imageView, imgViewProgress);

        // The file is taken before checkImage starts loading; the same File object is later sent
        // by requestPostPhoto.
        imageFile = ImageLoader.getInstance(getActivity()).getImageFile(imageInfo);
        ImageLoader.getInstance(getActivity()).checkImage(imageInfo);

        // The message argument is rendered as HTML into spans; the dialog and the post read
        // editText.getText().toString(), which gives the plain text without markup.
        editText.setText(Html.fromHtml(getPostMessage()), TextView.BufferType.SPANNABLE);

        networkType = getNetworkType();
        if (networkType != null){

            loginPostButton.setText("Login via " + networkType.toString());
            // The button's background color follows the selected network.
            loginPostButton.setBackgroundColor(getResources().getColor(networkType.getColor()));

        }

        // The manager is looked up by tag so one already attached to the fragment manager is
        // reused.
        mSocialNetworkManager = (SocialNetworkManager) getFragmentManager().findFragmentByTag("SocialIntegrationMain.SOCIAL_NETWORK_TAG");
        //if SocialNetworkManager not exist yet
        if(mSocialNetworkManager == null){
            mSocialNetworkManager = new SocialNetworkManager();


            // Only Facebook registers a network here. For Twitter, or without a network type, the
            // new manager is added with no network.
            if (networkType != null)
            switch (networkType)
            {
                case Facebook:

                	ArrayList<String> fbScope = new ArrayList<String>(Collections.singletonList("public_profile, email, user_friends"));
					FacebookSocialNetwork fbNetwork = new FacebookSocialNetwork(this, fbScope);
                    mSocialNetworkManager.addSocialNetwork(fbNetwork);
                    break;

            }


            //add social networks to SocialNetworkManager
            getFragmentManager().beginTransaction().add(mSocialNetworkManager, "SocialIntegrationMain.SOCIAL_NETWORK_TAG").commit();
            // commit only schedules the add, so this listener is set on the main thread before the
            // manager can run its initialization.
            mSocialNetworkManager.setOnInitializationCompleteListener(this);
        }else{
            //if SocialNetworkManager exist
            //get and setup added networks
            if(!mSocialNetworkManager.getInitializedSocialNetworks().isEmpty()) {
                List<SocialNetwork> socialNetworks = mSocialNetworkManager.getInitializedSocialNetworks();
                for (SocialNetwork socialNetwork : socialNetworks) {
                    socialNetwork.setOnLoginCompleteListener(this);
                    initSocialNetwork(socialNetwork);
                }
            }
        }

        return rootView;
    }

    /**
     * Only relabels the button to "Post via …" when the network is already connected; the label
     * uses the fragment's networkType, not the network passed in.
     */
    private void initSocialNetwork(SocialNetwork socialNetwork){
        if(socialNetwork.isConnected()){
            loginPostButton.setText("Post via " + networkType.getString());
        }
    }


    @Override
    public void onSocialNetworkManagerInitialized() {
        //when init SocialNetworks - get and setup them
        for (SocialNetwork socialNetwork : mSocialNetworkManager.getInitializedSocialNetworks()) {
            socialNetwork.setOnLoginCompleteListener(this);
            initSocialNetwork(socialNetwork);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // The logout menu is only shown while the selected network is connected. Without a network
        // type, or with no network added for it (Twitter), there is none.
        SocialNetwork socialNetwork = networkType != null ? mSocialNetworkManager.getSocialNetwork(networkType.getKp()) : null;
        if(socialNetwork != null && socialNetwork.isConnected())
            inflater.inflate(R.menu.menu_social, menu);
    }


    //when user logged
    @Override
    public void onLoginSuccess(int networkId) {

        SocialActivity.hideProgress();

        postWithNetworkId(networkId);

    }

    @Override
    public void onError(int networkId, String requestID, String errorMessage, Object data) {
        SocialActivity.hideProgress();
        Toast.makeText(getActivity(), "ERROR: " + errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * The dialog shows the current message text; Post sends imageFile with that text to the
     * network with this id, while Cancel or back only close it and nothing is sent.
     */
    private void postWithNetworkId(final int networkId){

        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setTitle("Would you like to post Link:");
        ad.setMessage(editText.getText().toString());
        ad.setCancelable(true);
        ad.setPositiveButton("Post", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The text is read again at click time; success or failure is reported
                // asynchronously through postingComplete.
                mSocialNetworkManager.getSocialNetwork(networkId).requestPostPhoto(imageFile, editText.getText().toString(), postingComplete);

            }
        });
        ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        });
        AlertDialog alert = ad.create();
        alert.show();
    }

    /**
     * Three outcomes. With no registered network for the id, a toast is shown. A registered but
     * disconnected network gets a login request, and posting goes on in onLoginSuccess. A
     * connected network goes to the dialog at once. Example: Facebook gives id 4, which
     * onCreateView registered.
     */
    private View.OnClickListener loginClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Without a network type the id is 0, which no network has; Twitter has none added either.
            int networkId = networkType != null ? networkType.getKp() : 0;
            SocialNetwork socialNetwork = mSocialNetworkManager.getSocialNetwork(networkId);

            if(socialNetwork == null || !socialNetwork.isConnected()) {
                if(socialNetwork != null) {


                    socialNetwork.requestLogin();
                    SocialActivity.showProgress("Loading social person");

                } else {
                    Toast.makeText(getActivity(), "Wrong networkId", Toast.LENGTH_LONG).show();

                }
            } else {
                postWithNetworkId(socialNetwork.getID());
            }


        }
    };

    private OnPostingCompleteListener postingComplete = new OnPostingCompleteListener() {
        @Override
        public void onPostSuccessfully(int socialNetworkID) {
            Toast.makeText(getActivity(), "Sent", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
            Toast.makeText(getActivity(), "Error while sending: " + errorMessage, Toast.LENGTH_LONG).show();
        }
    };



    /**
     * Logout only appears while the network is connected, as set in onCreateOptionsMenu; both
     * logout and home close the hosting activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {
            case R.id.action_logout:
                mSocialNetworkManager.getSocialNetwork(networkType.getKp()).logout();
                getActivity().finish();
                result = true;
                break;
            case android.R.id.home:
                getActivity().finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }


        return result;
    }

    /**
     * Each argument getter returns null when the fragment has no arguments bundle.
     */
    private NetworkType getNetworkType(){
        return getArguments() != null ? (NetworkType) getArguments().getSerializable("ACTIVITY_SOCIAL_NETWORK_TYPE") : null;
    }

    private String getPostTitle() {
        return getArguments() != null ? getArguments().getString("ACTIVITY_SOCIAL_TITLE") : null;
    }

    private ImageInfo getPostImageInfo() {
        return getArguments() != null ? (ImageInfo) getArguments().getParcelable("ACTIVITY_SOCIAL_POST_IMAGE") : null;
    }

    private String getPostMessage() {
        return getArguments() != null ? getArguments().getString("ACTIVITY_SOCIAL_POST_MESSAGE") : null;
    }






}
