/*
 * Base class for the Robolectric tests: one HTTP server per test class on port 8080 serves the
 * files under stubs/site, and static helpers add data and poll for asynchronous results.
 */
package com.selravo.codedev;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

import site.SiteServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the stand-in site for the test class, puts authors and quotes into the database as an
 * update does, and waits for threads.
 */
public abstract class Fixtures {

	static HttpServer server;

	@BeforeClass
	public static void startSite() throws Exception {
		server = SiteServer.start(new File("stubs/site"), 8080);
	}

	@AfterClass
	public static void stopSite() {
		server.stop(0);
	}

	/** Author 1 "Author One" and quotes "Quote 1" to "Quote n", web ids 1 to n. */
	static DAO addQuotes(int n) {
		// Each call opens its own DAO on the same quotes.db; in an empty database _quid i then
		// holds Quote i.
		DAO db = new DAO(RuntimeEnvironment.getApplication());
		db.open();
		// Author web id 1 is what every quote's qu_author points at.
		db.addAuthor("Author One", "maya.png", 1);
		for (int i = 1; i <= n; i++) {
			db.addQuote("Quote " + i, 1, i);
		}
		return db;
	}

	/** Runs the loopers until the condition holds, for up to ten seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds of 50 ms make the ten seconds, and each round idles every looper so that
		// posted main-thread work, such as setting a loaded bitmap, runs.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				shadowOf(looper).idle();
			}
		}
		// Fails the test if the condition still does not hold.
		assertTrue(condition.call());
	}
}
