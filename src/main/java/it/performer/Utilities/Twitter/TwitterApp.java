/*
 * Shares one twitter4j client and one preferences file between the login flow and updateStatus.
 * The requestToken field links the two halves of the flow: authorize sets it, and getAccessToken
 * uses it after the WebView catches the redirect. Each outcome reaches the listener given to
 * setListener on the main thread; with no listener set, nothing is reported.
 */
package it.performer.Utilities.Twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter login (OAuth) and tweets through twitter4j. authorize() gets a request token, shows the
 * authorisation page in a dialog, catches the redirect to CALLBACK_URL and trades the verifier for
 * the access token, which is kept in the preferences with the screen name. Network calls run off the
 * main thread; the listener is called on it.
 */
public class TwitterApp {

	/**
	 * shouldOverrideUrlLoading recognises the redirect by this prefix and stops the WebView from
	 * loading it.
	 */
	public static final String CALLBACK_URL = "smartnetcard://twitter";

	private static final String PREFS 				= "twitter_prefs";
	private static final String KEY_TOKEN 			= "access_token";
	private static final String KEY_TOKEN_SECRET 	= "access_token_secret";
	private static final String KEY_USERNAME 		= "user_name";

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	private final Activity 			activity;
	private final Twitter 			twitter;
	private final SharedPreferences prefs;
	private final Handler 			handler = new Handler(Looper.getMainLooper());
	private TwDialogListener 		listener;
	private RequestToken 			requestToken;

	public TwitterApp(Activity activity, String consumerKey, String secretKey) {
		this.activity = activity;
		prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

		// The "/" tree path reads the twitter4j.* system properties (API URLs) afresh.
		twitter = new TwitterFactory("/").getInstance();
		twitter.setOAuthConsumer(consumerKey, secretKey);
		// A token stored by an earlier login makes the client ready to tweet without calling
		// authorize again.
		if (hasAccessToken())
			twitter.setOAuthAccessToken(new AccessToken(prefs.getString(KEY_TOKEN, null), prefs.getString(KEY_TOKEN_SECRET, null)));
	}

	public void setListener(TwDialogListener listener) {
		this.listener = listener;
	}

	public boolean hasAccessToken() {
		// Only the token is checked, since its secret and the screen name are written with it in
		// the same commit.
		return prefs.getString(KEY_TOKEN, null) != null;
	}

	public String getUsername() {
		// Empty until a login has stored the screen name.
		return prefs.getString(KEY_USERNAME, "");
	}

	/**
	 * Runs the network call on the caller's thread, so it must not be called on the main thread;
	 * errors reach the caller as TwitterException, not the listener.
	 */
	public void updateStatus(StatusUpdate status) throws TwitterException {
		twitter.updateStatus(status);
	}

	public void authorize() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Blocking network call, hence the worker thread; the token is kept in the
					// field for getAccessToken.
					requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
					final String url = requestToken.getAuthorizationURL();
					// The Dialog and WebView must be built on the main thread, so only the URL is
					// passed there.
					handler.post(new Runnable() {
						@Override
						public void run() {
							showLoginDialog(url);
						}
					});
				} catch (Exception e) {
					postError(e.getMessage());
				}
			}
		}.start();
	}

	private void showLoginDialog(String url) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		WebView webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other URL, such as the login page's own navigation, loads in the WebView as
				// usual.
				if (!url.startsWith(CALLBACK_URL))
					return false;

				dialog.dismiss();
				// A redirect without oauth_verifier is reported as a refusal.
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				if (verifier != null)
					getAccessToken(verifier);
				else
					postError("Autorizzazione negata");
				// Returning true keeps the WebView from loading the callback URL.
				return true;
			}
		});
		// Fires on back or on a touch outside; the dismiss in the redirect path does not call it.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				postError("Autorizzazione annullata");
			}
		});
		dialog.setContentView(webView);
		webView.loadUrl(url);
		dialog.show();
	}

	private void getAccessToken(final String verifier) {
		new Thread() {
			@Override
			public void run() {
				try {
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					// commit writes synchronously, which is acceptable on this worker thread, and
					// saves token, secret and name together.
					prefs.edit()
						.putString(KEY_TOKEN, accessToken.getToken())
						.putString(KEY_TOKEN_SECRET, accessToken.getTokenSecret())
						.putString(KEY_USERNAME, accessToken.getScreenName())
						.commit();

					final String username = accessToken.getScreenName();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onComplete(username);
						}
					});
				} catch (Exception e) {
					postError(e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * Posts to the main looper, so the listener is called on the main thread whichever thread
	 * reports the error.
	 */
	private void postError(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onError(message);
			}
		});
	}
}
