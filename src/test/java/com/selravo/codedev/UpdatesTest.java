/*
 * Tests the update path from SettingsActivity through GetUpdatesService into the database. The
 * tests share the application context, its notification manager and a DAO over that context. Some
 * tests reach the service through the "Check for updates" click, using checkForUpdates. Others
 * start it directly with a json extra. runService waits for the service to stop itself and then
 * destroys it. waitForCompletion polls notification 1 for the completion ticker text, so a test
 * passes only once the run reports that it has finished.
 */
package com.selravo.codedev;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.quoteapp.captionoinlove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** "Check for updates" fetches the site's feed and GetUpdatesService imports it. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest extends Fixtures {

	/**
	 * JUnit makes a new instance for each test, so these fields are built afresh every time.
	 */
	final Context app = RuntimeEnvironment.getApplication();
	final NotificationManager notifications = (NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE);
	final DAO db = new DAO(app);

	/** Clicks "Check for updates" and runs the service that it starts. */
	void checkForUpdates() throws Exception {
		final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.checkUpdates).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(settings).peekNextStartedService() != null;
			}
		});
		// The test goes through runService rather than a bare start, so it continues only after
		// the import has ended.
		runService(shadowOf(settings).getNextStartedService());
	}

	/** Runs the service and destroys it, as Android does, once onHandleIntent has returned. */
	void runService(Intent intent) throws Exception {
		final ServiceController<GetUpdatesService> service = Robolectric
				.buildService(GetUpdatesService.class, intent).create().startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(service.get()).isStoppedBySelf();
			}
		});
		service.destroy();
	}

	void waitForCompletion() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the completion ticker text counts, so any other notification posted under
				// id 1 does not end the wait.
				Notification n = shadowOf(notifications).getNotification(1);
				return n != null && app.getString(R.string.update_completetext).equals(n.tickerText);
			}
		});
	}

	@Test
	public void checkForUpdatesImportsTheFeedOnceAndKeepsFavourites() throws Exception {
		checkForUpdates();
		assertEquals(6, db.getQuotes().getCount());
		assertEquals(3, db.getAuthors().getCount());
		assertEquals("Seneca", db.getAuthorQuotes("2").getString(2));
		waitForCompletion();

		// The first run's completion notification is cancelled so that the wait below can pass
		// only on the second run's notification.
		db.addOrRemoveFavorites("3", "1");
		notifications.cancelAll();
		checkForUpdates();
		// Still six quotes and one favourite, so a second import adds no duplicates and keeps the
		// favourite that was set.
		assertEquals(6, db.getQuotes().getCount());
		assertEquals(1, db.getFavoriteQuotes().getCount());
		waitForCompletion();
	}

	@Test
	public void feedWithNothingInItCompletes() throws Exception {
		runService(new Intent(app, GetUpdatesService.class)
				.putExtra("json", "{\"authors\":[],\"quotes\":[]}"));
		waitForCompletion();
	}

	@Test
	public void noConnectionShowsTheErrors() throws Exception {
		// With no active network the app sees no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.checkUpdates).performClick();
		assertEquals("Internet Connection Error",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Offline, the click shows the error dialog and starts no service.
		assertEquals(null, shadowOf(settings).getNextStartedService());

		// Started directly while offline, the service shows the two error strings joined by a
		// newline as a toast.
		runService(new Intent(app, GetUpdatesService.class).putExtra("json", "{}"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (app.getString(R.string.update_interneterror1) + "\n"
						+ app.getString(R.string.update_interneterror2)).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
