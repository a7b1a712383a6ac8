/*
 * Lists quotes from the DAO in a ListView. The "quotesType" extra chooses the query: 1 is all
 * quotes paged from a start offset, 2 is favorites, and 3 is the quotes of the author in
 * "AuthorId". importData copies each cursor row into a map in quotesList, which the
 * LazyQuotesAdapter displays, and then closes the cursor. Next and Previous move the offset by 101
 * and reload, and both buttons are hidden for favorites and author quotes. Tapping a row opens
 * QuoteDialogActivity with the whole list, the tapped index and the type.
 */
package com.selravo.codedev;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quoteapp.captionoinlove.R;

import java.util.ArrayList;
import java.util.HashMap;

public class QuotesActivity extends Activity {

	Button btnbacktohome;
	ListView list;
	LazyQuotesAdapter adapter;
	ImageButton next;
	ImageButton previous;
	Integer quType;
	int startFrom;
	DAO db;
	Cursor c;
	int itemSelected;
	HashMap<String, String> map;

	/**
	 * These string keys are shared with the adapters and the dialog activity, which read the same
	 * map entries.
	 */
	ArrayList<HashMap<String, String>> pages;
	ArrayList<HashMap<String, String>> quotesList;

	static final String KEY_ID = "_quid";
	static final String KEY_TEXT = "qu_text";
	static final String KEY_WEB_ID = "au_web_id";
	static final String KEY_AUTHOR = "au_name";
	static final String KEY_PICTURE = "au_picture";
	static final String KEY_PICTURE_SDCARD = "au_picture_sdcard";
	static final String KEY_FAVORITE = "qu_favorite";

	AlertDialog PageDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Database
		db = new DAO(this);
		db.open();
		setContentView(R.layout.activity_quotes);

		AdView ad = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		ad.loadAd(adRequest);

		quType = getIntent().getIntExtra("quotesType", 0);
		next = (ImageButton) findViewById(R.id.next);
		previous = (ImageButton) findViewById(R.id.previous);

		if (quType != 0) {
			switch (quType) {
			case 1: // All Quotes
				// The offset arrives as a string extra. When it is absent, the list starts at 0.
				if (getIntent().getStringExtra("startFrom") == null) {
					startFrom = 0;
					c = db.getQuotes("0");
				} else {
					startFrom = Integer.valueOf(getIntent().getStringExtra(
							"startFrom"));
					c = db.getQuotes(String.valueOf(startFrom));
				}
				break;
			case 2: // Favorite Quotes
				c = db.getFavoriteQuotes();
				next.setVisibility(View.GONE);
				previous.setVisibility(View.GONE);
				break;
			case 3: // Author Quotes
				c = db.getAuthorQuotes(getIntent().getStringExtra("AuthorId"));
				next.setVisibility(View.GONE);
				previous.setVisibility(View.GONE);
				break;
			}
		}

		// ListView
		list = (ListView) findViewById(R.id.list);
		quotesList = new ArrayList<HashMap<String, String>>();
		adapter = new LazyQuotesAdapter(this, quotesList);
		list.setAdapter(adapter);

		// Next button
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each press moves the offset forward by 101, so from 0 the pages start at 101,
				// 202, 303 and so on.
				startFrom += 101;
				c = db.getQuotes(String.valueOf(startFrom));
				importData();
			}
		});

		// Previous button
		previous.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startFrom -= 101;
				c = db.getQuotes(String.valueOf(startFrom));
				importData();
			}
		});

		// Back to home button
		btnbacktohome = (Button) findViewById(R.id.backbtn);
		btnbacktohome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Listview Item Click Listener
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				map = quotesList.get(position);
				Intent i = new Intent(QuotesActivity.this,
						QuoteDialogActivity.class);
				// The list of maps travels as a Serializable extra, so the dialog receives a copy
				// of the list.
				i.putExtra("list", quotesList);
				i.putExtra("index", position);
				i.putExtra("quotesType", quType);
				startActivity(i);
			}
		});
		importData();
	}

	private void importData() {
		// An empty result keeps the rows and button states already on screen, but the cursor is
		// still closed.
		if (c.getCount() != 0) {
			quotesList.clear();
			updatePagingButtons();
			// The first row is read before moveToNext is called, so the cursor must already be
			// positioned on its first row when it arrives here.
			do {
				map = new HashMap<String, String>();
				map.put(KEY_ID, c.getString(c.getColumnIndex("_quid")));
				map.put(KEY_TEXT,
						c.getString(c.getColumnIndex("qu_text")));
				map.put(KEY_AUTHOR,
						c.getString(c.getColumnIndex("au_name")));
				map.put(KEY_PICTURE,
						c.getString(c.getColumnIndex("au_picture")));
				map.put(KEY_PICTURE_SDCARD,
						String.valueOf(c.getInt(c
								.getColumnIndex("au_picture_sdcard"))));
				map.put(KEY_WEB_ID,
						String.valueOf(c.getInt(c
								.getColumnIndex("au_web_id"))));
				map.put(KEY_FAVORITE,
						c.getString(c.getColumnIndex("qu_favorite")));
				quotesList.add(map);
			} while (c.moveToNext());
			adapter.notifyDataSetChanged();
		}
		c.close();
	}

	private void updatePagingButtons() {
		// At offset 0 or below, Previous is disabled. Ten Next presses from 0 reach 1010, which is
		// at least 1000, so Next is disabled there.
		if (startFrom <= 0) {
			previous.setEnabled(false);
			next.setEnabled(true);
		} else if (startFrom >= 1000) {
			previous.setEnabled(true);
			next.setEnabled(false);
		} else {
			previous.setEnabled(true);
			next.setEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		// The database is reopened here because onPause closes it whenever the activity leaves the
		// foreground.
		db.open();
		super.onResume();
	}

	@Override
	protected void onPause() {
		db.closeDatabase();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
