/*
 * Robolectric tests that fill the database through Fixtures, open QuotesActivity lists by
 * quotesType, and follow taps into QuoteDialogActivity by replaying the intent that the list
 * recorded. They cover paging all quotes in steps of 101, the favourites filter, pictures loaded
 * asynchronously from the site Fixtures serves, the pager's star, text and text size, copying,
 * read-all and the close confirmation. Many assertions rely on _quid i holding "Quote i", which
 * holds because addQuotes inserts in order into an empty database.
 */
package com.selravo.codedev;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quoteapp.captionoinlove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lists and the quote pager. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends Fixtures {

	/**
	 * setup runs create, start and resume, so the list is already loaded when this returns.
	 */
	static QuotesActivity openList(int quotesType, String startFrom) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), QuotesActivity.class);
		i.putExtra("quotesType", quotesType);
		i.putExtra("startFrom", startFrom);
		return Robolectric.buildActivity(QuotesActivity.class, i).setup().get();
	}

	/** Taps row position of the list and opens the dialog it asks for. */
	static QuoteDialogActivity tap(QuotesActivity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.list);
		// The view argument can be null here; only the position and id reach the list's click
		// listener.
		view.performItemClick(null, position, position);
		// Robolectric records started intents instead of launching them, so the dialog is built
		// from the recorded one.
		Intent i = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(QuoteDialogActivity.class, i).setup().get();
	}

	/** The pager's page that shows the text. */
	static View page(ViewPager pager, String text) {
		// Only pages the pager keeps as children are searched, so text should be on the current
		// page or a neighbour.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (((TextView) page.findViewById(R.id.text)).getText().toString().equals(text)) {
				return page;
			}
		}
		throw new AssertionError("no page shows " + text);
	}

	static String text(QuotesActivity a, int position) {
		return a.quotesList.get(position).get("qu_text");
	}

	@Test
	public void allQuotesStepBy101WithButtonsAsUpdatePagingButtonsSays() {
		addQuotes(1200);
		QuotesActivity a = openList(1, null);
		ImageButton next = (ImageButton) a.findViewById(R.id.next);
		ImageButton previous = (ImageButton) a.findViewById(R.id.previous);
		// 1200 quotes, but one page holds 101 rows, and on the first page previous is off.
		assertEquals(101, a.quotesList.size());
		assertEquals("Quote 1", text(a, 0));
		assertFalse(previous.isEnabled());
		assertTrue(next.isEnabled());
		next.performClick();
		// Next moves the offset by 101, so rows 0 and 100 are quotes 102 and 202.
		assertEquals("Quote 102", text(a, 0));
		assertEquals("Quote 202", text(a, 100));
		assertTrue(previous.isEnabled() && next.isEnabled());
		previous.performClick();
		assertEquals("Quote 1", text(a, 0));

		// Offset 1010 starts at Quote 1011; 190 quotes remain, still a full page of 101, and the
		// test expects next off and previous on here.
		a = openList(1, "1010");
		assertEquals("Quote 1011", text(a, 0));
		assertEquals(101, a.quotesList.size());
		assertFalse(((ImageButton) a.findViewById(R.id.next)).isEnabled());
		assertTrue(((ImageButton) a.findViewById(R.id.previous)).isEnabled());
	}

	@Test
	public void favouritesListHoldsOnlyFavouritesWithoutPaging() {
		DAO db = addQuotes(5);
		// Stars _quids 2 and 4; the list keeps _quid order, so Quote 4 is row 1.
		db.addOrRemoveFavorites("2", "1");
		db.addOrRemoveFavorites("4", "1");
		QuotesActivity a = openList(2, null);
		assertEquals(2, a.quotesList.size());
		assertEquals("Quote 4", text(a, 1));
		// Favourites are not paged, so both buttons are hidden.
		assertEquals(View.GONE, a.findViewById(R.id.next).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.previous).getVisibility());
	}

	@Test
	public void rowsAndPagesShowTextAuthorAndTheSitePicture() throws Exception {
		addQuotes(3);
		QuotesActivity a = openList(1, null);
		ListView list = (ListView) a.findViewById(R.id.list);
		// Row 1 is the second quote; its picture comes from a background download, so waitFor
		// drives the loopers until it appears.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Quote 2", ((TextView) row.findViewById(R.id.text)).getText().toString());
		assertEquals("Author One", ((TextView) row.findViewById(R.id.author)).getText().toString());
		final ImageView picture = (ImageView) row.findViewById(R.id.picture);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return picture.getDrawable() != null;
			}
		});

		// Tapping row 1 opens the pager on the same quote, with the author shown after a dash.
		View page = page((ViewPager) tap(a, 1).findViewById(R.id.pager), "Quote 2");
		assertEquals("- Author One", ((TextView) page.findViewById(R.id.author)).getText().toString());
		final ImageView pagePicture = (ImageView) page.findViewById(R.id.picture);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pagePicture.getDrawable() != null;
			}
		});
	}

	@Test
	public void dialogOpensAtTappedQuoteAndKeepsStarAndTextInStep() {
		DAO db = addQuotes(5);
		db.addOrRemoveFavorites("4", "1");
		// Row 2 is Quote 3, which is not starred; page 3 is Quote 4, which is.
		QuoteDialogActivity d = tap(openList(1, null), 2);
		ViewPager pager = (ViewPager) d.findViewById(R.id.pager);
		ImageButton star = (ImageButton) d.findViewById(R.id.star);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.star_off, shadowOf(star.getDrawable()).getCreatedFromResId());
		// The title bar is expected to end with today's date in this pattern.
		String today = new SimpleDateFormat("dd MMM yyyy").format(new Date());
		assertTrue(((TextView) d.findViewById(R.id.titlebarshow)).getText().toString()
				.endsWith(today));

		pager.setCurrentItem(3);
		assertEquals(R.drawable.star_on, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertEquals("Quote 4", d.quText);

		((Spinner) d.findViewById(R.id.spnTextSize)).setSelection(4);
		shadowOf(d.getMainLooper()).idle();
		// Changing the size must not move the pager off the current quote.
		assertEquals(3, pager.getCurrentItem());
		TextView text = (TextView) page(pager, "Quote 4").findViewById(R.id.text);
		// getTextSize is in pixels, so 32sp times scaledDensity, within 0.1.
		assertEquals(32 * d.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.1);
	}

	@Test
	public void copyPutsTheCurrentPageTextOnTheClipboard() {
		addQuotes(3);
		QuoteDialogActivity d = tap(openList(1, null), 0);
		((ViewPager) d.findViewById(R.id.pager)).setCurrentItem(1);
		// Copy takes the current page, page 1 holding Quote 2, not the tapped row.
		d.findViewById(R.id.copy22).performClick();
		ClipboardManager clipboard = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Quote 2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void readAllPagesThroughEveryQuote() {
		addQuotes(7);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), QuoteDialogActivity.class);
		i.putExtra("go to dialog", true);
		QuoteDialogActivity d = Robolectric.buildActivity(QuoteDialogActivity.class, i).setup().get();
		// Read all pages through every quote, one page each.
		assertEquals(7, ((ViewPager) d.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void starAddsAndRemovesFavouritesAndReopensTheFavouritesList() {
		DAO db = addQuotes(3);
		QuoteDialogActivity d = tap(openList(1, null), 1);
		d.findViewById(R.id.star).performClick();
		// Column 6 of the quote select is qu_favorite.
		assertEquals("1", db.getOneQuote("2").getString(6));
		// Starring from the all-quotes list keeps the dialog open.
		assertFalse(d.isFinishing());

		QuotesActivity favourites = openList(2, null);
		d = tap(favourites, 0);
		d.findViewById(R.id.star).performClick();
		assertEquals("0", db.getOneQuote("2").getString(6));
		// Unstarring from the favourites list finishes the dialog and reopens the favourites list,
		// so the removed quote drops out.
		assertTrue(d.isFinishing());
		Intent reopened = shadowOf(d).getNextStartedActivity();
		assertEquals(QuotesActivity.class.getName(), reopened.getComponent().getClassName());
		assertEquals(2, reopened.getIntExtra("quotesType", 0));
	}

	@Test
	public void closeAsksFirstThenFinishes() {
		addQuotes(2);
		QuoteDialogActivity d = tap(openList(1, null), 0);
		d.findViewById(R.id.close).performClick();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button keeps the dialog open; idling lets the click handler run before the
		// check.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(d.getMainLooper()).idle();
		assertFalse(d.isFinishing());
		d.findViewById(R.id.close).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		shadowOf(d.getMainLooper()).idle();
		// The positive button finishes the dialog.
		assertTrue(d.isFinishing());
	}
}
