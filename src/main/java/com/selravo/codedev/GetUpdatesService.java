/*
 * Imports authors and quotes from the JSON text in the "json" extra into the local database, and
 * shows a custom progress notification while it works. onStartCommand runs before each request and
 * sets the context, the DAO, the site URL and an image loader. onHandleIntent then checks
 * connectivity, builds the progress notification and calls getUpdates, which reuses contentView,
 * mNotification and nm from that step. One counter across both arrays drives the progress bar.
 * When every entry has been added, a completion notification replaces the progress one under the
 * same id. onDestroy closes the database.
 */
package com.selravo.codedev;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.quoteapp.captionoinlove.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUpdatesService extends IntentService {

	DAO db;
	JSONArray entries = null;
	JSONArray authors = null;
	JSONArray quotes = null;
	String jsonExtra;
	JSONObject json;
	Context context;
	Cursor c;
	private ConnectionDetector cd;
	public ImageLoader imgLoader;
	String siteUrl;
	String auPictureDir;
	Boolean isSDPresent = Environment.getExternalStorageState()
			.equals(Environment.MEDIA_MOUNTED);
	private boolean mRun;
	int mMax, mCount;
	Notification mNotification;
	private NotificationManager nm;
	private Notification noti;
	/**
	 * The progress and completion notifications share this id, so posting the second one replaces
	 * the first instead of adding another.
	 */
	private final int STATUS_BAR_NOTIFICATION = 1;
	RemoteViews contentView;
	Handler mHandler = new Handler();

	public GetUpdatesService() {
		super("getUpdatesService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = getApplicationContext();
		// One database per service: a later start reuses the one that onDestroy closes.
		if (db == null) {
			db = new DAO(context);
			db.open();
		}
		siteUrl = context.getResources().getString(R.string.siteUrl);
		auPictureDir = siteUrl + "global/uploads/levels/";
		imgLoader = new ImageLoader(context);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			jsonExtra = extras.getString("json");
		}
		// create connection detector class
		cd = new ConnectionDetector(context);
		// With no connection, only a message is shown and nothing is imported. A service has no
		// window for a dialog, so the message is a toast posted to the main thread.
		if (!cd.isConnectingToInternet()) {
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(context, getResources().getString(
							R.string.update_interneterror1) + "\n" + getResources().getString(
							R.string.update_interneterror2), Toast.LENGTH_LONG).show();
				}
			});
		} else {
			CharSequence title = getResources().getString(
					R.string.update_downloading);
			contentView = new RemoteViews(getPackageName(),
					R.layout.download_progress);
			contentView.setImageViewResource(R.id.status_icon,
					R.drawable.app_icon);
			contentView.setTextViewText(R.id.status_text, title);
			// The bar starts at 0 of 100 until getUpdates resets its maximum to the real entry
			// count.
			contentView.setProgressBar(R.id.status_progress, 100, 0, false);

			Intent notificationIntent = new Intent(context,
					SettingsActivity.class);
			notificationIntent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// FLAG_UPDATE_CURRENT lets each request reuse the same pending intent, with request
			// code 0, and refresh its extras. CLEAR_TOP brings an existing SettingsActivity to the
			// front and removes the activities above it.
			PendingIntent contentIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			mNotification = new NotificationCompat.Builder(context)
					.setTicker(getResources().getString(
							R.string.update_downloading))
					.setSmallIcon(R.drawable.app_icon)
					.setContentIntent(contentIntent).build();
			// The custom layout is assigned straight to the built notification's contentView, so
			// the builder's own title and text are not what the status bar shows.
			mNotification.contentView = contentView;

			nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(STATUS_BAR_NOTIFICATION, mNotification);
			// The import runs on this worker thread and is done when this returns, so onDestroy
			// closes the database only after it, and a second request waits for the first.
			getUpdates(jsonExtra);
		}
	}

	@Override
	public void onDestroy() {
		db.closeDatabase();
		Log.e("destroy service", "destroy");
		super.onDestroy();
	}

	public void getUpdates(final String jsonString) {
		// The counter is reset on every call because one service instance can handle several
		// queued intents in turn.
		mCount = 0;
		try {
			json = new JSONObject(jsonString);
			authors = json.getJSONArray("authors");
			quotes = json.getJSONArray("quotes");
			// mMax is the total of both arrays. With 3 authors and 7 quotes it is 10, and each
			// added entry moves the bar one step out of 10.
			mMax = authors.length() + quotes.length();

			for (int i = 0; i < authors.length(); i++) {
				JSONObject jsonAuthor = authors.getJSONObject(i);

				String au_web_id = jsonAuthor.getString("_auid");
				String au_name = jsonAuthor.getString("au_name");
				String au_picture = jsonAuthor
						.getString("au_picture");
				// A non-numeric "_auid" throws NumberFormatException, which the
				// JSONException handler does not catch, so it leaves getUpdates and onHandleIntent.
				db.addAuthor(au_name, au_picture,
						Integer.parseInt(au_web_id));
				mCount++;

				// The cast to double keeps the fraction. For example, 4 of 10 gives 0.4 × 100 =
				// 40%, while plain int division 4/10 would show 0%.
				CharSequence title = "Downloading: "
						+ (int) (((double) mCount / mMax) * 100)
						+ "%";
				contentView.setTextViewText(R.id.status_text, title);
				contentView.setProgressBar(R.id.status_progress,
						mMax, mCount, false);
				mNotification.contentView = contentView;
				// A change to the RemoteViews only reaches the status bar when it is posted again
				// under the same id.
				nm.notify(STATUS_BAR_NOTIFICATION, mNotification);
			}

			for (int i = 0; i < quotes.length(); i++) {
				JSONObject jsonQuote = quotes.getJSONObject(i);
				String qu_web_id = jsonQuote.getString("_quid");
				String qu_text = jsonQuote.getString("qu_text");
				String qu_author = jsonQuote.getString("qu_author");
				// The quote is linked to its author through the numeric id in "qu_author", and it
				// gets its own web id from "_quid". A non-numeric value in either field throws
				// here.
				db.addQuote(qu_text,
						Integer.parseInt(qu_author),
						Integer.parseInt(qu_web_id));

				mCount++;
				CharSequence title = getResources().getString(
						R.string.update_dlcomplete)
						+ ".."
						+ (int) (((double) mCount / mMax) * 100)
						+ "%";
				contentView.setTextViewText(R.id.status_text, title);
				contentView.setProgressBar(R.id.status_progress,
						mMax, mCount, false);
				mNotification.contentView = contentView;
				nm.notify(STATUS_BAR_NOTIFICATION, mNotification);
			}
			// The counts match only if both loops ran to the end. A JSONException part way through
			// jumps to the catch and leaves the progress notification in place. With two empty
			// arrays, mMax and mCount are both 0, no percentage is computed, and the completion
			// notice is still shown.
			if (mCount == mMax) {
				// cancelAll clears every notification this app has posted, not only the progress
				// one, before the completion notice goes up.
				nm.cancelAll();

				Bitmap largeIcon = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.app_icon);

				// setAutoCancel removes the completion notice once the user taps it.
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						context)
						.setTicker(getResources().getString(
								R.string.update_completetext))
						.setLargeIcon(largeIcon)
						.setSmallIcon(R.drawable.app_icon)
						.setContentTitle(
								getResources().getString(
										R.string.app_name))
						.setContentText(
								getResources().getString(
										R.string.update_completetext)).setAutoCancel(true);

				PendingIntent contentIntent = PendingIntent
						.getActivity(
								getApplicationContext(),
								0,
								new Intent(),
								PendingIntent.FLAG_UPDATE_CURRENT);

				mBuilder.setContentIntent(contentIntent);
				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.notify(STATUS_BAR_NOTIFICATION,
						mBuilder.build());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
