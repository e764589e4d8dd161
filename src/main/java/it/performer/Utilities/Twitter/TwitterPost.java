/*
 * Activity that composes a tweet from intent extras (title, text and an image) and posts it
 * through TwitterApp. onCreate loads the API keys from resources, fills the views and starts the
 * image load. onResume builds a fresh TwitterApp each time and shows the stored username when a
 * token exists. The tweet button shows progress, disables itself and either posts at once or
 * starts authorization; mTwLoginDialogListener then posts on success. Posting runs on a background
 * thread and reports back through mHandler, with 0 for success and 1 for failure.
 */
package it.performer.Utilities.Twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import it.performer.Utilities.ImageLoader.ImageInfo;
import it.performer.Utilities.ImageLoader.ImageLoader;
import it.performer.Utilities.ImageLoader.ImageLoaderListener;
import it.performer.Utilities.SMActionBarHandler;
import it.performer.smartnetcard.R;

import java.io.File;

import twitter4j.StatusUpdate;

@SuppressLint("HandlerLeak")
public class TwitterPost extends Activity {
	
	/**
	 * Intent extra keys that callers use to pass the image info, title and text.
	 */
	public static final String TW_POST_IMAGE = "it.performer.yes.twitter.post.imageInfo";
	public static final String TW_POST_TITLE = "it.performer.yes.twitter.post.title";
	public static final String TW_POST_TEXT = "it.performer.yes.twitter.post.text";
		
	/**
	 * Static fields filled in onCreate and read in onResume when TwitterApp is built, so onCreate
	 * must run first.
	 */
	private static String twitter_consumer_key;   
	private static String twitter_secret_key; 
	
	
	private TwitterApp 	twitterApp;
	private EditText 	editTextTweet;
	private Button 		btnTweet;
	private ProgressBar progressBar;
	private ImageInfo 	imageInfo;
	private String 		username = "";
	
	/**
	 * Created on the main thread, so handleMessage runs there and can touch views that the posting
	 * thread cannot.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String s = msg.what == 0 ?	"Postato a Twitter" : "Post to Twitter failed";
			Toast.makeText(TwitterPost.this, s, Toast.LENGTH_SHORT).show();
			// After a failure the progress is hidden and the button re-enabled so the user can retry.
			if(msg.what != 0) {
				progressBar.setVisibility(ProgressBar.INVISIBLE);
				btnTweet.setEnabled(true);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_post);
		
		twitter_consumer_key 	= getString(R.string.twitter_consumer_key);
		twitter_secret_key 		= getString(R.string.twitter_secret_key);
		
		//ActionBar 
		if(getTweetTitle()!=null)
        	SMActionBarHandler.bar( this, getTweetTitle(), R.drawable.background_action_bar, true);
        else 
        	SMActionBarHandler.bar( this, R.string.ACT_REG_TEXT_CONOSCENZA_TWITTER, R.drawable.background_action_bar, true);
		
		editTextTweet = (EditText) findViewById(R.id.editTextTweet);
		// The tweet text is limited to 110 characters.
		editTextTweet.setFilters(new InputFilter[] {new InputFilter.LengthFilter(110)});
		if(getTweetText() != null)
			editTextTweet.setText(getTweetText());
		btnTweet = (Button) findViewById(R.id.btnTweet);
		
		btnTweet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkTwitterLogin();
			}
		});
		
		ImageView imgViewTweet = (ImageView)findViewById(R.id.photo);
		ProgressBar imgViewProgress = (ProgressBar)findViewById(R.id.progressBarPhoto);		
		
		imageInfo = getTweetImageInfo();
		// imageInfo is kept in a field because the posting thread later asks ImageLoader for its
		// file.
		imageInfo.listener = new ImageLoaderListener(imgViewTweet, imgViewProgress);
		ImageLoader.getInstance(this).checkImage(imageInfo);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Rebuilt on every resume with the listener attached, so authorize() completions reach
		// mTwLoginDialogListener.
		twitterApp = new TwitterApp(this, twitter_consumer_key, twitter_secret_key);
		twitterApp.setListener(mTwLoginDialogListener);

		if(twitterApp.hasAccessToken()) {
			username = twitterApp.getUsername();
			// An empty stored username is shown as "No Name".
			username = (username.equals("")) ? "No Name" : username;
			getActionBar().setTitle("  Twitter  (" + username+ ")");
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuItem progressItem = menu.add("Progress");
		progressItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		progressItem.setActionView(R.layout.progress_bar);
		// progressBar is only assigned here; checkTwitterLogin, the error listener and the handler
		// use it, so the options menu must have been created before the button is used.
		progressBar = (ProgressBar) progressItem.getActionView().findViewById(R.id.progressBar);
		progressBar.setVisibility(ProgressBar.INVISIBLE);

		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		
		// Returns true for every item, handled or not.
		return true;
	}
	
	private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {

		@Override
		public void onComplete(String value) {
			username = twitterApp.getUsername();
			username = (username.equals(""))?"No Name":username;

			getActionBar().setTitle("  Twitter  (" + username+ ")");
			
			performTwitterTweet();
			
			Toast.makeText(	TwitterPost.this,"Connesso a Twitter come " + username,Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(String value) {
			// Undoes the progress and disabled button set in checkTwitterLogin so the user can
			// retry.
			progressBar.setVisibility(ProgressBar.INVISIBLE);
			btnTweet.setEnabled(true);
			
			Toast.makeText(TwitterPost.this, "Twitter connection failed " + value, Toast.LENGTH_LONG).show();	
		}

	};

	private void checkTwitterLogin() {

		progressBar.setVisibility(ProgressBar.VISIBLE);
		btnTweet.setEnabled(false);

		if (twitterApp.hasAccessToken()) {
			performTwitterTweet();
			
		} else {
			twitterApp.authorize();
		}

	}

	// posts the tweet on a background thread
	private void performTwitterTweet() {

		new Thread() {
			@Override
			public void run() {
				// 0 means success; any exception while building or sending the status sets 1.
				int what = 0;

				try {
					File imageFile = ImageLoader.getInstance(TwitterPost.this).getImageFile(imageInfo);
					
					StatusUpdate status = new StatusUpdate(editTextTweet.getText().toString());
					// The image is attached only when the loader's file exists as a regular file;
					// otherwise a text-only tweet is sent.
					if(imageFile.isFile())
						status.setMedia(imageFile);
					
					twitterApp.updateStatus(status);
					
				} catch (Exception e) {
					e.printStackTrace();
					what = 1;
				}
				
				// On success the activity is finished before the message is sent; the handler
				// still shows the success toast.
				if(what==0)
					finish();
				
				mHandler.sendMessage(mHandler.obtainMessage(what));						
			}
		}.start();
	}
	
	private ImageInfo getTweetImageInfo(){
		return getIntent().getParcelableExtra(TW_POST_IMAGE);
	}
	
	private String getTweetTitle(){
		return getIntent().getStringExtra(TW_POST_TITLE);
	}
	
	private String getTweetText(){
		return getIntent().getStringExtra(TW_POST_TEXT);
	}
}
