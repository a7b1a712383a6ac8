package com.selravo.codedev;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.quoteapp.captionoinlove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	static QuotesActivity openList(int quotesType, String extra, String value) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), QuotesActivity.class);
		i.putExtra("quotesType", quotesType);
		if (extra != null) {
			i.putExtra(extra, value);
		}
		return Robolectric.buildActivity(QuotesActivity.class, i).setup().get();
	}

	static String firstText(QuotesActivity a) {
		ListView list = (ListView) a.findViewById(R.id.list);
		return ((HashMap<String, String>) list.getAdapter().getItem(0) == null ? "" : a.quotesList.get(0).get("qu_text"));
	}

	@Test
	public void allQuotesPageBy101() {
		long t = System.currentTimeMillis();
		Fixtures.addQuotes(250);
		System.out.println("insert ms " + (System.currentTimeMillis() - t));
		QuotesActivity a = openList(1, null, null);
		ImageButton next = (ImageButton) a.findViewById(R.id.next);
		ImageButton previous = (ImageButton) a.findViewById(R.id.previous);
		assertEquals(101, a.quotesList.size());
		assertEquals("Quote 1", a.quotesList.get(0).get("qu_text"));
		assertFalse(previous.isEnabled());
		assertTrue(next.isEnabled());
		next.performClick();
		assertEquals("Quote 102", a.quotesList.get(0).get("qu_text"));
		assertTrue(previous.isEnabled());
		next.performClick();
		assertEquals(48, a.quotesList.size());
		previous.performClick();
		assertEquals("Quote 102", a.quotesList.get(0).get("qu_text"));
	}
}
