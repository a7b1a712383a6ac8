/*
 * Wraps one SQLite file, creating its three tables on first use, and hands out cursors for quote
 * lists, author counts and the settings row, plus inserts and favourite updates. Every quote query
 * reuses one SELECT joined on the author's web id, so a quote whose author row is missing never
 * appears. Every method goes through the helper's writable database, which the helper opens on
 * demand. All access is synchronised on the instance, so threads sharing one DAO take turns.
 */
package com.selravo.codedev;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: authors, quotes and the settings row. A quote's author is the author with
 * the web id in qu_author. Every cursor comes back on its first row.
 */
public class DAO {

	static final String DATABASE_NAME = "quotes.db";
	/**
	 * Ends in a space so callers can append WHERE or ORDER BY; the column order fixes indexes, so
	 * column 6 is qu_favorite.
	 */
	static final String QUOTES_SELECT = "SELECT q._quid, q.qu_text, a.au_name, a.au_picture, "
			+ "a.au_picture_sdcard, a.au_web_id, q.qu_favorite "
			+ "FROM quotes q JOIN authors a ON q.qu_author = a.au_web_id ";

	private SQLiteOpenHelper helper;

	public DAO(Context context) {
		helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE authors (_auid INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "au_name TEXT, au_picture TEXT, au_picture_sdcard INTEGER, "
						+ "au_web_id INTEGER UNIQUE)");
				// qu_author stores the author's au_web_id, not _auid; favourites are the text '1'
				// and start as '0'.
				db.execSQL("CREATE TABLE quotes (_quid INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "qu_text TEXT, qu_author INTEGER, qu_web_id INTEGER UNIQUE, "
						+ "qu_favorite TEXT DEFAULT '0')");
				db.execSQL("CREATE TABLE settings (background TEXT)");
				// The settings row exists from creation, so getSettings always has a first row.
				db.execSQL("INSERT INTO settings (background) VALUES ('0')");
			}

			// With only version 1 the helper never calls this.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	// Each call takes the helper's database, which reopens it after a close.
	public synchronized void open() {
		helper.getWritableDatabase();
	}

	public synchronized void closeDatabase() {
		helper.close();
	}

	/**
	 * Leaves the cursor on its first row so single-row callers can read at once; on an empty
	 * result moveToFirst fails, so callers check getCount first. Closing the cursor is the
	 * caller's job.
	 */
	private synchronized Cursor query(String sql, String... args) {
		Cursor c = helper.getWritableDatabase().rawQuery(sql, args);
		c.moveToFirst();
		return c;
	}

	public Cursor getQuotes(String offset) {
		// SQLite reads LIMIT a, b as offset a, count b: offset "101" yields the 102nd to 202nd
		// quotes by _quid, so lists page 101 at a time.
		return query(QUOTES_SELECT + "ORDER BY q._quid LIMIT ?, 101", offset);
	}

	public Cursor getQuotes() {
		return query(QUOTES_SELECT + "ORDER BY q._quid");
	}

	public Cursor getFavoriteQuotes() {
		return query(QUOTES_SELECT + "WHERE q.qu_favorite = '1' ORDER BY q._quid");
	}

	public Cursor getAuthorQuotes(String authorId) {
		return query(QUOTES_SELECT + "WHERE a.au_web_id = ? ORDER BY q._quid", authorId);
	}

	public Cursor getOneQuote(String _quid) {
		return query(QUOTES_SELECT + "WHERE q._quid = ?", _quid);
	}

	public Cursor getAuthors() {
		// The LEFT JOIN keeps authors without quotes, whose COUNT over a null _quid is 0; rows
		// come in name order, which MainActivity's list positions follow.
		return query("SELECT a.au_web_id, a.au_name, a.au_picture, a.au_picture_sdcard, "
				+ "COUNT(q._quid) AS quotes_num FROM authors a "
				+ "LEFT JOIN quotes q ON q.qu_author = a.au_web_id "
				+ "GROUP BY a._auid ORDER BY a.au_name");
	}

	public Cursor getSettings() {
		return query("SELECT background FROM settings");
	}

	public synchronized void addOrRemoveFavorites(String _quid, String favorite) {
		ContentValues values = new ContentValues();
		values.put("qu_favorite", favorite);
		// Matches by _quid, not web id; an unknown _quid updates no row.
		helper.getWritableDatabase().update("quotes", values, "_quid = ?",
				new String[] { _quid });
	}

	// Web ids are unique: an author or quote already held is left as it is.
	public synchronized void addAuthor(String name, String picture, int webId) {
		ContentValues values = new ContentValues();
		values.put("au_name", name);
		values.put("au_picture", picture);
		// New authors are always marked with au_picture_sdcard 1.
		values.put("au_picture_sdcard", 1);
		values.put("au_web_id", webId);
		helper.getWritableDatabase().insertWithOnConflict("authors", null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
	}

	public synchronized void addQuote(String text, int authorWebId, int webId) {
		ContentValues values = new ContentValues();
		values.put("qu_text", text);
		values.put("qu_author", authorWebId);
		values.put("qu_web_id", webId);
		helper.getWritableDatabase().insertWithOnConflict("quotes", null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
	}
}
