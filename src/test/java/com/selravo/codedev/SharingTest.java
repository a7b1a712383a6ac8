/*
 * Robolectric tests for sharing from QuoteDialogActivity: the six-item quick action menu, Facebook
 * and Twitter posting with their login and error alerts, and the buttons that render the current
 * page to a PNG and hand it to other apps. Each test opens a dialog on the first quote through
 * BrowseTest and then checks outgoing intents, the clipboard, alert titles, toasts and log lines.
 * Logins go through SettingsActivity, so its preference keys and the Twitter callback run end to
 * end against the site that Fixtures serves.
 */
package com.selravo.codedev;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quoteapp.captionoinlove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quote images, the quick actions, Facebook and Twitter. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest extends Fixtures {

	/**
	 * The text every share carries: the quote, a spaced dash, then the author.
	 */
	static final String QUOTE = "Quote 1 - Author One";

	static QuoteDialogActivity openDialog() {
		addQuotes(2);
		return BrowseTest.tap(BrowseTest.openList(1, null), 0);
	}

	/** Shows the quick action menu and taps its item at pos. */
	static void pick(QuoteDialogActivity d, int pos) {
		d.findViewById(R.id.more).performClick();
		// The popup's content view is the list of rows in addActionItem order, so pos selects that
		// item.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) menu.getContentView()).getChildAt(pos).performClick();
	}

	static String alertTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	static void waitForLog(final String tag, final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Matches a whole message under the tag; waitFor polls it because posting runs on
				// other threads.
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
					if (item.msg.equals(message)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void quickActionsSendTheQuoteWithItsAuthor() {
		QuoteDialogActivity d = openDialog();
		d.findViewById(R.id.more).performClick();
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView();
		assertEquals(6, menu.getChildCount());
		// Index 2 is WhatsApp; 0 and 1 are Facebook and Twitter, 3 is SMS, 4 a plain text share
		// and 5 copy.
		assertEquals("WhatsApp", ((TextView) menu.getChildAt(2)).getText().toString());
		menu.getChildAt(2).performClick();
		// WhatsApp is reached through a chooser, so the target intent is the chooser's
		// EXTRA_INTENT.
		Intent whatsapp = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", whatsapp.getPackage());
		assertEquals(QUOTE, whatsapp.getStringExtra(Intent.EXTRA_TEXT));
		pick(d, 3);
		assertEquals(QUOTE, shadowOf(d).getNextStartedActivity().getStringExtra("sms_body"));
		pick(d, 4);
		assertEquals(QUOTE, shadowOf(d).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		pick(d, 5);
		ClipboardManager clipboard = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(QUOTE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void facebookLoginThenPostAsksForPublishingAndThenPosts() throws Exception {
		QuoteDialogActivity d = openDialog();
		pick(d, 0);
		// Without a stored Facebook login, posting only shows the login alert.
		assertEquals("Login !", alertTitle());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The session opens at once here, so the callback writes true.
		settings.findViewById(R.id.facebookLogin).performClick();
		assertTrue(settings.getSharedPreferences("facebookPref", Context.MODE_PRIVATE)
				.getBoolean(QuoteDialogActivity.PREF_KEY_FACEBOOK_LOGIN, false));
		pick(d, 0);
		// The first post after login is expected to ask for publishing rights and log nothing to
		// the feed.
		assertTrue(ShadowLog.getLogsForTag("FacebookStandIn").isEmpty());
		pick(d, 0);
		// The second pick publishes: first the success toast, then the feed log line.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Quote has been published successfully".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		waitForLog("FacebookStandIn", "POST me/feed: " + QUOTE);
	}

	@Test
	public void twitterLoginStoresTheAccessTokenAndThePostReachesTwitter() throws Exception {
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		final SettingsActivity s = settings.get();
		s.findViewById(R.id.twitterLogin).performClick();
		// The request token is fetched on a background thread, so the browser intent only appears
		// after waiting.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(s).peekNextStartedActivity() != null;
			}
		});
		assertTrue(shadowOf(s).getNextStartedActivity().getDataString()
				.startsWith("http://localhost:8080/oauth/authorize?oauth_token="));
		// Delivers the callback the way the browser would, with verifier v1.
		settings.newIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse(SettingsActivity.TWITTER_CALLBACK_URL + "?oauth_token=t&oauth_verifier=v1")));
		final SharedPreferences twitter = s.getSharedPreferences("twitterPref", Context.MODE_PRIVATE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return twitter.getBoolean(QuoteDialogActivity.PREF_KEY_TWITTER_LOGIN, false);
			}
		});
		// The site answers verifier v1 with the token access-v1.
		assertEquals("access-v1", twitter.getString(QuoteDialogActivity.PREF_KEY_OAUTH_TOKEN, ""));

		// openDialog runs addQuotes again, and the ignored duplicate web ids keep a single Quote
		// 1.
		pick(openDialog(), 1);
		// The tweet is logged as the share text after "> ".
		waitForLog("Status", "> " + QUOTE);
	}

	@Test
	public void twitterRefusesLongQuotesNoLoginAndNoConnection() {
		QuoteDialogActivity d = openDialog();
		pick(d, 1);
		assertEquals("Login !", alertTitle());
		// Removing the active network makes ConnectionDetector report offline.
		shadowOf((ConnectivityManager) d.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// With no network, the connection alert wins over the missing login.
		pick(d, 1);
		assertEquals("Internet Connection Error", alertTitle());
		// 130 x's plus " - " and "Author One" make 143 characters, over 140; this alert shows even
		// with no network and no login, so the length check comes first.
		d.quText = new String(new char[130]).replace('\0', 'x');
		pick(d, 1);
		assertEquals("140-Character limit!", alertTitle());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageActionsWriteThePageAsPngAndHandItOn() throws Exception {
		// Mounted external storage lets the page be written to a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		QuoteDialogActivity d = openDialog();
		d.findViewById(R.id.share).performClick();
		Intent share = shadowOf(d).getNextStartedActivity();
		assertEquals("image/png", share.getType());
		Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
		File file = new File(image.getPath());
		// The file is image_1.png inside a folder named by the folder_name string.
		assertEquals("image_1.png", file.getName());
		assertEquals(d.getString(R.string.folder_name), file.getParentFile().getName());
		BufferedImage png = ImageIO.read(file);
		// The page is rendered 1200 pixels wide.
		assertEquals(1200, png.getWidth());
		Set<Integer> colours = new HashSet<Integer>();
		for (int y = 0; y < png.getHeight(); y++) {
			colours.add(png.getRGB(600, y));
		}
		// More than two colours down the centre column show that something was drawn, not a blank
		// image.
		assertTrue(colours.size() > 2);

		d.findViewById(R.id.share_fb).performClick();
		Intent facebook = shadowOf(d).getNextStartedActivity();
		assertEquals("com.facebook.katana", facebook.getPackage());
		// The Facebook share reuses the same file.
		assertEquals(image, facebook.getParcelableExtra(Intent.EXTRA_STREAM));
		d.findViewById(R.id.share_line).performClick();
		assertEquals("jp.naver.line.android", shadowOf(d).getNextStartedActivity().getPackage());
		d.findViewById(R.id.save).performClick();
		// Save hands the same path to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
		d.findViewById(R.id.wallpaper).performClick();
		Intent wallpaper = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Wallpaper goes through a chooser wrapping ATTACH_DATA on the file URI.
		assertEquals(Intent.ACTION_ATTACH_DATA, wallpaper.getAction());
		assertEquals("file://" + file.getPath(), wallpaper.getDataString());
	}

	@Test
	public void imageActionsWithoutStorageStartNothing() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		QuoteDialogActivity d = openDialog();
		d.findViewById(R.id.share).performClick();
		d.findViewById(R.id.share_fb).performClick();
		d.findViewById(R.id.share_line).performClick();
		d.findViewById(R.id.save).performClick();
		d.findViewById(R.id.wallpaper).performClick();
		// Without storage no button starts an activity or scans a file.
		assertEquals(null, shadowOf(d).getNextStartedActivity());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
	}
}
