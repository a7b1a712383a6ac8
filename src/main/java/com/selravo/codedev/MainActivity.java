/*
 * Routes the five home buttons and the authors list to other activities through intent extras, and
 * refreshes two things on every resume. onResume opens the database, rebuilds the authors list in
 * place and then checks the stored quote of the day; onPause closes the database again. The QOTD
 * value kept in the MyPref preferences is what the quote-of-the-day button checks before it opens
 * the dialog.
 */
package com.selravo.codedev;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quoteapp.captionoinlove.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

/**
 * The launcher home: all quotes, favourites, the quote of the day, read all and settings, over
 * the list of authors. When no quote of the day is stored for today, it picks one.
 */
public class MainActivity extends Activity {

	DAO db;
	ListView list;
	LazyAuthorsAdapter adapter;
	/**
	 * The adapter and the item click both read this same list, so importAuthors clears and refills
	 * it rather than replacing it.
	 */
	ArrayList<HashMap<String, String>> authorsList = new ArrayList<HashMap<String, String>>();
	private SharedPreferences mSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		db = new DAO(this);
		mSharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);

		View.OnClickListener home = new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, QuotesActivity.class);
				// quotesType tells QuotesActivity what to list: 1 all quotes, 2 favourites, 3 one
				// author's quotes (set by the list click below).
				switch (v.getId()) {
				case R.id.allQuotes:
					i.putExtra("quotesType", 1);
					break;
				case R.id.favorites:
					i.putExtra("quotesType", 2);
					break;
				case R.id.qotd:
					// The quote of the day opens only once one is stored.
					if (mSharedPreferences.getString("QOTD", "").equals("")) {
						return;
					}
					i = new Intent(MainActivity.this, QuoteDialogActivity.class);
					i.putExtra("isQOTD", 1);
					break;
				case R.id.readAll:
					i = new Intent(MainActivity.this, QuoteDialogActivity.class);
					i.putExtra("go to dialog", true);
					break;
				default:
					// Any other view using this listener, here only the settings button, opens
					// SettingsActivity.
					i = new Intent(MainActivity.this, SettingsActivity.class);
				}
				startActivity(i);
			}
		};
		findViewById(R.id.allQuotes).setOnClickListener(home);
		findViewById(R.id.favorites).setOnClickListener(home);
		findViewById(R.id.qotd).setOnClickListener(home);
		findViewById(R.id.readAll).setOnClickListener(home);
		findViewById(R.id.settings).setOnClickListener(home);

		list = (ListView) findViewById(R.id.authors);
		adapter = new LazyAuthorsAdapter(this, authorsList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(MainActivity.this, QuotesActivity.class);
				i.putExtra("quotesType", 3);
				// The position indexes authorsList, which follows the name order of getAuthors, so
				// it matches the tapped row.
				i.putExtra("AuthorId", authorsList.get(position).get("au_web_id"));
				startActivity(i);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Has to run before the two loads below, since onPause closed the database.
		db.open();
		importAuthors();
		storeQuoteOfTheDay();
	}

	@Override
	protected void onPause() {
		db.closeDatabase();
		super.onPause();
	}

	private void importAuthors() {
		// Clearing first keeps each resume from listing every author again.
		authorsList.clear();
		Cursor c = db.getAuthors();
		// The cursor already sits on row one, so the do-while reads it before moving on; an empty
		// cursor is skipped.
		if (c.getCount() != 0) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				for (String key : new String[] { "au_web_id", "au_name", "quotes_num",
						"au_picture", "au_picture_sdcard" }) {
					// Values are kept as strings, so quotes_num becomes, for example, "3" for the
					// row text.
					map.put(key, c.getString(c.getColumnIndex(key)));
				}
				authorsList.add(map);
			} while (c.moveToNext());
		}
		c.close();
		adapter.notifyDataSetChanged();
	}

	private void storeQuoteOfTheDay() {
		// Comparing yyyyMMdd strings makes the pick once per calendar day: a second resume on the
		// same day finds QOTD_date equal and keeps the quote.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		if (!today.equals(mSharedPreferences.getString("QOTD_date", ""))) {
			Cursor c = db.getQuotes();
			// With no quotes nothing is stored, so the date stays unset and the next resume tries
			// again.
			if (c.getCount() != 0) {
				// nextInt(count) gives 0 to count-1; with 4 quotes a draw of 2 lands on the third
				// row in _quid order, and that row's _quid is stored.
				c.moveToPosition(new Random().nextInt(c.getCount()));
				mSharedPreferences.edit()
						.putString("QOTD", c.getString(c.getColumnIndex("_quid")))
						.putString("QOTD_date", today).commit();
			}
			c.close();
		}
	}
}
