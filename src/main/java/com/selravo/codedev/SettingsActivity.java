/*
 * Wires three buttons: Facebook login through the SDK session, Twitter OAuth login through the
 * browser, and an update check that downloads updates.json and passes its text to
 * GetUpdatesService. Network work runs on plain threads, and starting activities goes back through
 * runOnUiThread. The Twitter login spans two visits: the button stores a request token in static
 * fields, and onNewIntent, reached when the browser opens the callback URL, trades it for an
 * access token.
 */
package com.selravo.codedev;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.facebook.Session;
import com.facebook.SessionState;
import com.quoteapp.captionoinlove.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Settings: log in to Facebook, log in to Twitter, and check the site for updates. The logins are
 * stored where QuoteDialogActivity reads them.
 */
public class SettingsActivity extends Activity {

	/**
	 * A browser redirect must start with this string for onNewIntent to act on it.
	 */
	static final String TWITTER_CALLBACK_URL = "oauth://captionoinlove";
	// Kept across the trip to the browser and back.
	private static Twitter twitter;
	private static RequestToken requestToken;
	AlertDialogManager alert = new AlertDialogManager();
	private ConnectionDetector cd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		cd = new ConnectionDetector(getApplicationContext());

		findViewById(R.id.facebookLogin).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Session.openActiveSession(SettingsActivity.this, true,
						new Session.StatusCallback() {
					public void call(Session session, SessionState state, Exception exception) {
						// Stores the latest state each time the callback runs, so a session that
						// is not open writes false.
						getSharedPreferences("facebookPref", MODE_PRIVATE).edit()
								.putBoolean(QuoteDialogActivity.PREF_KEY_FACEBOOK_LOGIN,
										state.isOpened()).commit();
					}
				});
			}
		});

		findViewById(R.id.twitterLogin).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isOnline()) {
					new Thread(new Runnable() {
						public void run() {
							try {
								// Fetching the request token is a network call, hence the
								// background thread.
								ConfigurationBuilder builder = new ConfigurationBuilder();
								builder.setOAuthConsumerKey(getString(R.string.TWITTER_CONSUMER_KEY));
								builder.setOAuthConsumerSecret(getString(R.string.TWITTER_CONSUMER_SECRET));
								twitter = new TwitterFactory(builder.build()).getInstance();
								// Kept in a static field because the verifier arrives later in
								// onNewIntent, possibly in a new instance.
								requestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
								// The browser shows the authorisation page; startActivity is
								// posted back to the UI thread.
								startOnUiThread(new Intent(Intent.ACTION_VIEW,
										Uri.parse(requestToken.getAuthorizationURL())));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		});

		findViewById(R.id.checkUpdates).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isOnline()) {
					new Thread(new Runnable() {
						public void run() {
							try {
								InputStream in = new URL(getString(R.string.siteUrl)
										+ "global/updates.json").openStream();
								// The delimiter \A matches only at the start of the input, so next
								// returns the whole body as one token; an empty body makes next
								// throw, and the catch below takes that.
								String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
								in.close();
								Intent i = new Intent(SettingsActivity.this, GetUpdatesService.class);
								i.putExtra("json", json);
								// The JSON travels as an intent extra, and GetUpdatesService does
								// the import.
								startService(i);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		});
		// Handles a callback URL that starts this activity fresh rather than reaching a running
		// instance.
		onNewIntent(getIntent());
	}

	// Twitter sends the browser back to TWITTER_CALLBACK_URL with the verifier.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		// Ignores ordinary launches, other URLs, and callbacks that arrive with no request token
		// held, such as after the process restarts.
		if (uri == null || !uri.toString().startsWith(TWITTER_CALLBACK_URL) || requestToken == null) {
			return;
		}
		final String verifier = uri.getQueryParameter(QuoteDialogActivity.URL_TWITTER_OAUTH_VERIFIER);
		new Thread(new Runnable() {
			public void run() {
				try {
					// The token exchange is another network call, so it also runs off the main
					// thread.
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					SharedPreferences.Editor e = getSharedPreferences("twitterPref", MODE_PRIVATE).edit();
					e.putString(QuoteDialogActivity.PREF_KEY_OAUTH_TOKEN, accessToken.getToken());
					e.putString(QuoteDialogActivity.PREF_KEY_OAUTH_SECRET, accessToken.getTokenSecret());
					e.putBoolean(QuoteDialogActivity.PREF_KEY_TWITTER_LOGIN, true);
					// The tokens and the login flag go out in one commit, so readers never see the
					// flag without the tokens.
					e.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Shows the connection alert itself, so callers only need to skip their work when this returns
	 * false.
	 */
	private boolean isOnline() {
		if (!cd.isConnectingToInternet()) {
			alert.showAlertDialog(this, "Internet Connection Error",
					"Please connect to working Internet connection", false);
			return false;
		}
		return true;
	}

	private void startOnUiThread(final Intent intent) {
		runOnUiThread(new Runnable() {
			public void run() {
				startActivity(intent);
			}
		});
	}
}
