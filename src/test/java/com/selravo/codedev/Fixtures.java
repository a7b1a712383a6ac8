package com.selravo.codedev;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Puts authors and quotes into the database as an update does, and waits for threads. */
class Fixtures {

	/** Author 1 "Author One" and quotes "Quote 1" to "Quote n", web ids 1 to n. */
	static DAO addQuotes(int n) {
		DAO db = new DAO(RuntimeEnvironment.getApplication());
		db.open();
		db.addAuthor("Author One", "maya.png", 1);
		for (int i = 1; i <= n; i++) {
			db.addQuote("Quote " + i, 1, i);
		}
		return db;
	}

	/** Runs the loopers until the condition holds, for up to ten seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				shadowOf(looper).idle();
			}
		}
		assertTrue(condition.call());
	}
}
