/*
 * Robolectric tests of sharing. An event, the second row of tab 4, is shared to Facebook and to
 * Twitter through their post screens. The social screen logs in to Facebook and posts a cached
 * photo. `share` opens the event, presses a share button, waits for the event image to be cached
 * and records its path in a "file" extra, so that posted bytes can be compared with `bytes`.
 * Facebook and the social networks are stubbed with lists of captured posts. Twitter goes to a
 * local `TwitterServer` that `stopTwitter` stops after each test, also clearing the stub's failure
 * and the twitter4j system properties.
 */
package it.performer.smartnetcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.github.gorbin.asne.core.SocialNetwork;
import com.sromku.simple.fb.SimpleFacebook;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import it.performer.Utilities.FaceBook.FacebookPost;
import it.performer.Utilities.ImageLoader.ImageInfo;
import it.performer.Utilities.ImageLoader.ImageLoader;
import it.performer.Utilities.ImageLoader.ImageType;
import it.performer.Utilities.Social.SocialActivity;
import it.performer.Utilities.Social.SocialFragment;
import it.performer.Utilities.Twitter.TwitterPost;
import stubs.twitter.TwitterServer;

/** An event shared on Facebook and on Twitter from its screen; a photo posted from the social screen. */
public class SocialTest extends ListHarness {

	/**
	 * Stub Twitter server, only started by the Twitter test; null otherwise.
	 */
	private TwitterServer tw;

	@After
	public void stopTwitter() {
		if (tw != null) tw.stop();
		SimpleFacebook.loginException = null;
		for (String p : new String[] {"restBaseURL", "oauth.requestTokenURL", "oauth.authorizationURL",
				"oauth.authenticationURL", "oauth.accessTokenURL"})
			System.clearProperty("twitter4j." + p);
	}

	/** The second event's share button pressed: the screen it opens, once the event's image is cached. */
	private static Intent share(int button, String imageKey) {
		ActivityTabBar tabs = tab(4);
		list(tabs, android.R.id.tabcontent).performItemClick(null, 1, 1);
		ActivityEvento evento = start(ActivityEvento.class, next(tabs));
		evento.findViewById(button).performClick();
		Intent i = next(evento);
		// an intent with file descriptors is refused by the system
		assertFalse(i.hasFileDescriptors());
		// The image extra is resolved to the cache file where `ImageLoader` keeps that image; the
		// test waits until the file exists.
		File f = ImageLoader.getInstance(evento).getImageFile(i.getParcelableExtra(imageKey));
		waitFor(f::isFile);
		return i.putExtra("file", f.getPath());
	}

	private static byte[] bytes(Intent i) throws Exception {
		return Files.readAllBytes(new File(i.getStringExtra("file")).toPath());
	}

	@Test
	public void facebookPostsEventImageWithEditedCaption() throws Exception {
		SimpleFacebook.posts.clear();
		Intent i = share(R.id.imgBtnEventFacebook, FacebookPost.FB_POST_IMAGE);
		FacebookPost fb = start(FacebookPost.class, i);
		((EditText) fb.findViewById(R.id.editTextFaceBookPost)).append(" Ci vediamo!");
		fb.findViewById(R.id.btnFaceBookPost).performClick();
		waitFor(fb::isFinishing);
		assertEquals(1, SimpleFacebook.posts.size());
		// The posted message is the event text passed to the screen plus the appended words, and
		// the image bytes equal the cached file.
		assertEquals(i.getStringExtra(FacebookPost.FB_POST_TEXT) + " Ci vediamo!", SimpleFacebook.posts.get(0).message);
		assertArrayEquals(bytes(i), SimpleFacebook.posts.get(0).image);
	}

	/** Runs the main looper's tasks one by one (a cycle of them would keep idle() from returning) until the button is enabled. */
	private static void enabled(View button) {
		// At most 100 tasks, so a button that never comes back fails the assertion instead of
		// looping for ever.
		for (int n = 0; n < 100 && !button.isEnabled(); n++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(button.isEnabled());
	}

	/** Login, or publishing, failing again after the new login ends the attempt: the button is back, nothing posted. */
	@Test
	public void facebookEndsAttemptWhenFailureRepeats() throws Exception {
		SimpleFacebook.posts.clear();
		Intent i = share(R.id.imgBtnEventFacebook, FacebookPost.FB_POST_IMAGE);
		FacebookPost fb = start(FacebookPost.class, i);
		View post = fb.findViewById(R.id.btnFaceBookPost);
		// The first try fails at login; the button must be enabled again.
		SimpleFacebook.loginException = new IOException("No network");
		post.performClick();
		enabled(post);
		SimpleFacebook.loginException = null;
		// The next try logs in but finds no cached image; it also ends with the button back, the
		// spinner hidden and nothing posted.
		new File(i.getStringExtra("file")).delete();
		post.performClick();
		enabled(post);
		assertEquals(View.INVISIBLE, fb.findViewById(R.id.progressBar).getVisibility());
		assertEquals(0, SimpleFacebook.posts.size());
		assertFalse(fb.isFinishing());
	}

	@Test
	public void twitterAuthorisesOnceThenTweetsTextAndImage() throws Exception {
		// Port 0 lets the system pick a free port; setSystemProperties points twitter4j's URLs at
		// the stub (they are cleared in `stopTwitter`).
		tw = TwitterServer.start(0);
		tw.setSystemProperties();
		Intent i = share(R.id.imgBtnEventTwitter, TwitterPost.TW_POST_IMAGE);
		TwitterPost post = start(TwitterPost.class, i);
		post.findViewById(R.id.btnTweet).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog login = ShadowDialog.getLatestDialog();
		WebView web = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		// The login dialog's WebView has loaded the authorisation URL. The test fetches it without
		// following redirects, reads the callback from Location and hands that URL to the
		// WebViewClient as if the page had navigated there.
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		c.setInstanceFollowRedirects(false);
		String location = c.getHeaderField("Location");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
		waitFor(post::isFinishing);
		assertEquals(1, tw.tweets.size());
		assertEquals(((EditText) post.findViewById(R.id.editTextTweet)).getText().toString(), tw.tweets.get(0).text);
		assertArrayEquals(bytes(i), tw.tweets.get(0).media);

		// The token kept, a second tweet goes without the login page; an image not cached leaves the tweet text only.
		new File(i.getStringExtra("file")).delete();
		TwitterPost again = start(TwitterPost.class, i);
		again.findViewById(R.id.btnTweet).performClick();
		waitFor(again::isFinishing);
		assertEquals(2, tw.tweets.size());
		// The latest dialog is still the first login, so no new login page was shown for the
		// second tweet.
		assertSame(login, ShadowDialog.getLatestDialog());
		assertNull(tw.tweets.get(1).media);

		// An empty tweet is refused: the button is back for another try, the screen stays.
		TwitterPost empty = start(TwitterPost.class, i);
		((EditText) empty.findViewById(R.id.editTextTweet)).setText("");
		View button = empty.findViewById(R.id.btnTweet);
		button.performClick();
		waitFor(button::isEnabled);
		// An empty tweet is refused: the spinner is hidden, the button enabled, the screen open
		// and no third tweet sent.
		assertEquals(View.INVISIBLE, empty.findViewById(R.id.progressBar).getVisibility());
		assertFalse(empty.isFinishing());
		assertEquals(2, tw.tweets.size());
	}

	@Test
	public void socialScreenLogsInToFacebookAndPostsPhoto() throws Exception {
		SocialNetwork.posts.clear();
		ImageInfo info = new ImageInfo("402", ImageType.TypeEventi, false);
		// The photo is written into the image cache before the screen starts, so the post uses
		// those exact bytes.
		byte[] png = getClass().getResourceAsStream("/stubs/loyalty/eventi.png").readAllBytes();
		cache(info, png);
		SocialActivity a = start(SocialActivity.class, new Intent(RuntimeEnvironment.getApplication(), SocialActivity.class)
				.putExtra("ACTIVITY_SOCIAL_NETWORK_TYPE", SocialFragment.NetworkType.Facebook)
				.putExtra("ACTIVITY_SOCIAL_POST_IMAGE", info).putExtra("ACTIVITY_SOCIAL_POST_MESSAGE", "Serata <b>jazz</b>"));
		a.findViewById(R.id.socialLoginPostButton).performClick();
		// A ProgressDialog is also an AlertDialog, so the wait skips it and stops at the
		// confirmation alert.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> SocialNetwork.posts.size() == 1);
		// The HTML tags in the message are removed before posting: "Serata <b>jazz</b>" becomes
		// "Serata jazz".
		assertEquals("Serata jazz", SocialNetwork.posts.get(0).message);
		assertArrayEquals(png, SocialNetwork.posts.get(0).photo);
	}

	/** Without a network type, and with an empty cached image, the social screen opens; its button has no network to log in to. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void socialScreenOpensWithoutNetworkTypeAndWithEmptyImage() throws Exception {
		ImageInfo info = new ImageInfo("403", ImageType.TypeEventi, false);
		// A zero-byte cache file, with no network type extra: the screen still opens, and the
		// button shows the "Wrong networkId" toast.
		cache(info, new byte[0]);
		SocialActivity a = start(SocialActivity.class, new Intent(RuntimeEnvironment.getApplication(), SocialActivity.class)
				.putExtra("ACTIVITY_SOCIAL_POST_IMAGE", info).putExtra("ACTIVITY_SOCIAL_POST_MESSAGE", "Serata"));
		a.findViewById(R.id.socialLoginPostButton).performClick();
		assertEquals("Wrong networkId", ShadowToast.getTextOfLatestToast());
	}

	/** Writes the bytes as the image's cached file. */
	private static void cache(ImageInfo info, byte[] bytes) throws Exception {
		// The file goes under the files directory, in `ImageLoader.DEFAULT_CACHE_DIR`, named id +
		// ".img"; for id "402" that is 402.img.
		File f = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), ImageLoader.DEFAULT_CACHE_DIR), info.id + ".img");
		// Creates the cache directory, which a fresh app may not have yet.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
	}
}
