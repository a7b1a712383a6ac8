/*
 * Drives MainActivity through Robolectric. The authors list reloads on resume and opens the tapped
 * author's quotes. The quote-of-the-day button does nothing until a quote has been stored for the
 * day.
 */
package com.selravo.codedev;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quoteapp.captionoinlove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The authors list and the quote of the day, started from the launcher home. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends Fixtures {

	@Test
	public void authorsListOpensTheTappedAuthorsQuotes() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		ListView authors = (ListView) home.get().findViewById(R.id.authors);
		// The database is empty when the home screen first resumes.
		assertEquals(0, authors.getAdapter().getCount());

		DAO db = addQuotes(3);
		db.addAuthor("Author Two", "seneca.png", 2);
		db.addQuote("Second author's quote", 2, 10);
		// Pausing and resuming reruns importAuthors, which picks up the new rows.
		home.pause().resume();
		assertEquals(2, authors.getAdapter().getCount());
		View row = authors.getAdapter().getView(0, null, authors);
		assertEquals("Author One", ((TextView) row.findViewById(R.id.name)).getText().toString());
		// Author One comes first by name and counts its three quotes.
		assertEquals("3", ((TextView) row.findViewById(R.id.quotesNum)).getText().toString());

		// Position 1 is Author Two, whose web id goes out as AuthorId together with quotesType 3.
		authors.performItemClick(null, 1, 1);
		Intent i = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(3, i.getIntExtra("quotesType", 0));
		QuotesActivity list = Robolectric.buildActivity(QuotesActivity.class, i).setup().get();
		assertEquals(1, list.quotesList.size());
		assertEquals("Second author's quote", list.quotesList.get(0).get("qu_text"));
	}

	@Test
	public void quoteOfTheDayOpensTheStoredQuoteOnceThereIsOne() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.qotd).performClick();
		// With no quotes the resume stored nothing, so the tap starts no activity.
		assertNull(shadowOf(home).getNextStartedActivity());

		DAO db = addQuotes(4);
		// A new home screen resumes with quotes present and, with the date still unset, stores
		// one.
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		String qotd = home.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("QOTD", "");
		home.findViewById(R.id.qotd).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		QuoteDialogActivity d = Robolectric.buildActivity(QuoteDialogActivity.class, i).setup().get();
		assertEquals(1, ((ViewPager) d.findViewById(R.id.pager)).getAdapter().getCount());
		// Because _quid n holds Quote n, the stored id names the expected text.
		assertEquals("Quote " + qotd, d.quText);

		d.findViewById(R.id.star).performClick();
		// Starring in the quote-of-the-day dialog updates that same row.
		assertEquals("1", db.getOneQuote(qotd).getString(6));
	}
}
