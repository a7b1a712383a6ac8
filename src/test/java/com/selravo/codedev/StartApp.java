/*
 * Runs the app end to end under Robolectric, passing each started intent along by hand. The
 * settings click yields the intent that builds SettingsActivity, and its update check yields the
 * intent that builds GetUpdatesService. The test then polls the database through DAO until the
 * import lands and reopens the home screen. It waits for the author rows and their pictures, then
 * prints the buttons and rows and saves a screenshot.
 */
package com.selravo.codedev;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quoteapp.captionoinlove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): with the stand-in site running, the app starts at its launcher
 * home, gets the site's quotes through Settings, "Check for updates", and the home screen is
 * printed and drawn to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends Fixtures {

	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = home.get();
		main.findViewById(R.id.settings).performClick();
		// Robolectric records a started activity instead of launching it, so SettingsActivity is
		// built from the recorded intent, which keeps any extras it carries.
		final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		settings.findViewById(R.id.checkUpdates).performClick();
		// The service intent may appear only after the click's own work finishes, so the test
		// waits; peek leaves the intent queued for the get below.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(settings).peekNextStartedService() != null;
			}
		});
		Robolectric.buildService(GetUpdatesService.class, shadowOf(settings).getNextStartedService())
				.create().startCommand(0, 1);
		final DAO db = new DAO(main);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Six quotes is the count the update is expected to store, the same one
				// UpdatesTest asserts.
				return db.getQuotes().getCount() == 6;
			}
		});
		// Pausing and resuming runs onResume again now that the imported quotes are in the
		// database.
		home.pause().resume();
		final ListView authors = (ListView) main.findViewById(R.id.authors);
		// Fails while any row still lacks a picture or there are not yet three rows, so the
		// screenshot waits for all three authors.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < authors.getChildCount(); i++) {
					if (((ImageView) authors.getChildAt(i).findViewById(R.id.picture)).getDrawable() == null) {
						return false;
					}
				}
				return authors.getChildCount() == 3;
			}
		});

		int[] buttons = { R.id.allQuotes, R.id.favorites, R.id.qotd, R.id.readAll, R.id.settings };
		for (int id : buttons) {
			System.out.println("[" + ((Button) main.findViewById(id)).getText() + "]");
		}
		for (int i = 0; i < authors.getChildCount(); i++) {
			View row = authors.getChildAt(i);
			System.out.println(((TextView) row.findViewById(R.id.name)).getText() + ": "
					+ ((TextView) row.findViewById(R.id.quotesNum)).getText() + " quotes");
		}
		View screen = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// NATIVE graphics mode makes this draw produce real pixels for the PNG.
		screen.draw(new Canvas(shot));
		shot.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/home.png"));
		System.out.println("Screenshot: target/home.png");
	}
}
