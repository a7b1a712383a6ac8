/*
 * Shows a swipeable pager of quotes, one page per quote. The list comes from the whole database,
 * from an intent extra, or falls back to the single quote-of-the-day row. It lets the user change
 * the text size, toggle a favorite, copy the quote, post it as text to Facebook or Twitter or
 * other apps, and render the top layout into a cropped PNG. That PNG can be shared, saved or set
 * as wallpaper. The database is opened in onCreate and onResume and closed in onPause and
 * onDestroy. Facebook session callbacks are passed on through a UiLifecycleHelper at each
 * lifecycle step.
 */
package com.selravo.codedev;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quoteapp.captionoinlove.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The fields quText, quAuthor and isFavorite always describe the page currently shown in the
 * pager. The page-change listener rewrites them on each swipe, and the share, copy and favorite
 * handlers read them.
 */
public class QuoteDialogActivity extends Activity {
	static final String KEY_ID 					= "_quid";
	static final String KEY_TEXT 				= "qu_text";
	static final String KEY_AUTHOR 				= "au_name";
	static final String KEY_PICTURE 			= "au_picture";
	static final String KEY_PICTURE_SDCARD 		= "au_picture_sdcard";
	static final String KEY_WEB_ID  			= "au_web_id";
	static final String KEY_FAVORITE 			= "qu_favorite";

	/**
	 * Font sizes offered in the text-size spinner. The selected string is passed as-is to each new
	 * PagerAdapter.
	 */
	static final String[] Size =new String[]{"23","24","26","28","32", "36","38","40","44","50"};
	/**
	 * Target size of every exported image, 1200 wide by 1400 high. cropImage cuts the captured
	 * view to this 6:7 aspect ratio and scales it to this width.
	 */
	private final float mOriginalHeight = 1400;
	private final float mOriginalWidth  = 1200;
	private int mCountPage 	= 0;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Set when a Facebook post had to stop to ask for publish permission. It is written into the
	 * saved instance state under PENDING_PUBLISH_KEY.
	 */
	private boolean pendingPublishReauthorization = false;
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";
	static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	/**
	 * Facebook permissions needed before posting to the feed. They are checked with isSubsetOf
	 * against the session's granted permissions.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	/**
	 * One map per quote, keyed by the KEY_ constants. The pager position indexes this list
	 * directly, and favorite toggles write back into it.
	 */
	ArrayList<HashMap<String, String>> quotesList;
	private UiLifecycleHelper uiHelper;
	// Twitter
	ProgressDialog pDialog;
	static String PREFERENCE_NAME = "twitter_oauth";
	String TWITTER_CONSUMER_KEY;
	String TWITTER_CONSUMER_SECRET;
	static final String PREF_KEY_FACEBOOK_LOGIN = "isFacebookLogedIn";
	static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
	static final String URL_TWITTER_AUTH = "auth_url";
	static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	/**
	 * Static preference files shared by every instance. They are reassigned in each onCreate, and
	 * the login flags and Twitter tokens are read from them.
	 */
	private static SharedPreferences facebookPreferences;
	private static SharedPreferences twitterPreferences;
	private int count = 0;
	// Data Base
	DAO db;
	/**
	 * Settings cursor fetched in onCreate and closed there, but only when the quote list is
	 * non-empty.
	 */
	Cursor c2;
	// Image Loader class
	private ImageLoader imgLoader;
	// ui
	ImageView picture;
	TextView text, author;
	Typeface tf;
	private ImageButton btnStar;
	private ViewPager pager;
	private PagerAdapter mPagerAdapter;
	private RelativeLayout mRlTop;
	// quote data
	String quote, quText, quAuthor, siteUrl, isFavorite, quFavorite , quPicture , auPictureDir;
	private String quID;
	int auPictureSDCard;

	// ================= banner ads
	Spinner mSpnTextSize;
	private AdView mAdView;
	private InterstitialAd mInterstitial;
	private InterstitialAd interstitialAd;
	private AdRequest request;
	private SharedPreferences mSharedPreferences;
	private Context mContext;

	TextView titlebarshow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imgLoader = new ImageLoader(this);	
        // intitalize twitter consumer key and secret 
		TWITTER_CONSUMER_KEY = getResources().getString(R.string.TWITTER_CONSUMER_KEY);
		TWITTER_CONSUMER_SECRET = getResources().getString(R.string.TWITTER_CONSUMER_SECRET);

		// Facebook
		uiHelper = new UiLifecycleHelper(this, callback);
		// The Facebook helper must see every lifecycle call. onResume, onPause, onDestroy,
		// onSaveInstanceState and onActivityResult all forward to it as well.
		uiHelper.onCreate(savedInstanceState);

		// "MyPref" holds the ID of the quote of the day under "QOTD". It is used both for the
		// fallback quote and for favorite toggles when the activity was opened with isQOTD = 1.
		mSharedPreferences = getApplicationContext().getSharedPreferences(
				"MyPref", MODE_PRIVATE);	
		
		facebookPreferences = getApplicationContext().getSharedPreferences(
				"facebookPref", MODE_PRIVATE);	
		
		twitterPreferences = getApplicationContext().getSharedPreferences(
				"twitterPref", MODE_PRIVATE);	
		
		
		// The database is opened here for the reads below. onResume opens it again, after onPause
		// has closed it.
		db = new DAO(this);
		db.open();	
		
		c2 = db.getSettings();	
						
		

		// The "go to dialog" extra means load every quote from the database. Otherwise the caller
		// supplies the list as a serializable extra, which may be absent.
		if(this.getIntent().getBooleanExtra("go to dialog", false)){
			quotesList = new ArrayList<HashMap<String,String>>();
			importData();		
		} else {
			quotesList = (ArrayList<HashMap<String, String>>) this.getIntent().getSerializableExtra("list");
		}


		// With no list in the intent, a one-item list is built from the quote whose ID is stored
		// under "QOTD". The WEB_ID key is not filled on this path.
		if (quotesList == null ){
			quotesList = new ArrayList<HashMap<String,String>>();
			Cursor c = db.getOneQuote(mSharedPreferences.getString("QOTD", ""));
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(KEY_ID,c.getString(c.getColumnIndex(KEY_ID)));
			map.put(KEY_TEXT,c.getString(c.getColumnIndex(KEY_TEXT)));
			map.put(KEY_AUTHOR,c.getString(c.getColumnIndex(KEY_AUTHOR)));				
			map.put(KEY_PICTURE,c.getString(c.getColumnIndex(KEY_PICTURE)));					
			map.put(KEY_PICTURE_SDCARD, String.valueOf(c.getInt(c.getColumnIndex(KEY_PICTURE_SDCARD))));
			map.put(KEY_FAVORITE,c.getString(c.getColumnIndex(KEY_FAVORITE)));
			quotesList.add(map);			
			c.close();
		}
		
		Log.d("haipn", "list size:" + quotesList.size());

		// If the list is empty, no content view or listeners are set up at all, and the activity
		// shows nothing.
		if(quotesList.size() != 0){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quote_dialog);

		// ======================  Initialize Banner ==========================
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		// A single interstitial is shared by the close, share, save and Facebook and LINE-style
		// dialogs. Each dialog shows it only if an ad has finished loading.
		mInterstitial = new InterstitialAd(this); 
		mInterstitial.setAdUnitId(getResources().getString(R.string.admob_interstitial_id)); 

		request = new AdRequest.Builder().build(); 
    	mInterstitial.loadAd(request); 
    	// Loading a new ad as soon as one is closed means the next dialog can show an interstitial
    	// again.
    	mInterstitial.setAdListener(new AdListener() { 
    		@Override
    		public void onAdClosed() {
    			mInterstitial.loadAd(request); 
    		}
    	});
		 // ============Interstitial=============

		// ======================UI==========================
		mRlTop = (RelativeLayout) findViewById(R.id.top);

		pager = (ViewPager) findViewById(R.id.pager);
		
		mSpnTextSize = (Spinner)findViewById(R.id.spnTextSize);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>( this,
				R.layout.spinner_item, Size );	
		adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		mSpnTextSize.setAdapter(adapter);		
		mSpnTextSize.setSelection(0);
				
		// Changing the size rebuilds the whole adapter, because the size is fixed when the adapter
		// is constructed. The current page is remembered first and restored afterwards, so the
		// user stays on the same quote.
		mSpnTextSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				int current = pager.getCurrentItem();
				mPagerAdapter = new PagerAdapter(
						QuoteDialogActivity.this, quotesList,
						(String) mSpnTextSize.getSelectedItem());
				pager.setAdapter(mPagerAdapter);
				pager.setCurrentItem(current);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
				
		// The first adapter uses the size at spinner position 0, which is "23".
		mPagerAdapter = new PagerAdapter(QuoteDialogActivity.this, quotesList,
				(String) mSpnTextSize.getSelectedItem());
		pager.setAdapter(mPagerAdapter);	
		// The "index" extra picks the starting page and defaults to 0. The list lookup below needs
		// it to be within the list's bounds.
		int current = this.getIntent().getIntExtra("index", 0);	
		pager.setCurrentItem(current);
		
		HashMap<String, String> item = quotesList.get(current);
		quText = item.get(KEY_TEXT);
		quAuthor = item.get(KEY_AUTHOR);	
		isFavorite = item.get(KEY_FAVORITE);	
		
		// Registered after setCurrentItem, so the initial page does not go through this listener.
		// The fields are filled directly just above instead.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				HashMap<String, String> item = quotesList.get(position);

				isFavorite = item.get(KEY_FAVORITE);
				
				// Favorites are stored as the strings "0" and "1". Any value other than "0" shows
				// the filled star.
				if(isFavorite.equals("0")) {
					btnStar.setImageResource(R.drawable.star_off);
				}

				else {
					btnStar.setImageResource(R.drawable.star_on);
				}

				count++;
				
				quText = item.get(KEY_TEXT);	
				quAuthor = item.get(KEY_AUTHOR);	
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});


		c2.getString(c2.getColumnIndex("background")).equals("1");
		c2.close();
		// ==========================Interstitial===================================	
    	ImageButton dismiss = (ImageButton) findViewById(R.id.close);
    	// Closing asks for confirmation first. Only the positive button shows the interstitial (if
    	// loaded) and finishes; the negative button just dismisses the dialog.
    	dismiss.setOnClickListener(new View.OnClickListener() {
    	public void onClick(View v) {   	
    		    AlertDialog.Builder alert = new AlertDialog.Builder(QuoteDialogActivity.this);
                alert.setTitle("info");	
                alert.setIcon(R.drawable.app_icon);	
                alert.setMessage(getResources().getString(R.string.msg_closeq));
                alert.setPositiveButton(" ใช่ ออกไปหน้ารวม ", new DialogInterface.OnClickListener() {
    			
				    public void onClick(DialogInterface dialog, int whichButton) {
					 
				    	if (mInterstitial.isLoaded()) {
			    		    mInterstitial.show();
			    		    }
				    	finish();	
                        }

                });

                alert.setNegativeButton("x ไม่ อยู่หน้านี้ต่อ", new DialogInterface.OnClickListener() { 

				    public void onClick(DialogInterface dialog, int which) { 
					// Canceled.

				}
			}); 

		alert.show();
	    
    	}
    	});
    	
	// ========================================== Get System date===========================================  	
    	// get a date
        Calendar c = Calendar.getInstance(); 
        System.out.println("Current time => " + c.getTime());

        // The pattern uses the default locale, so the month abbreviation follows the device
        // language.
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
        String formattedDate = df.format(c.getTime());
        
        titlebarshow = (TextView) findViewById(R.id.titlebarshow);
        titlebarshow.setText(getResources().getString(R.string.msg_titlebar) + ": " + formattedDate);
        
        // ========================================== QuickAction========================================
		ActionItem facebook = new ActionItem(); 
		facebook.setTitle("Facebook");
		facebook.setIcon(getResources().getDrawable(R.drawable.facebook));
		
		ActionItem twitter = new ActionItem();
		twitter.setTitle("Twitter");
		twitter.setIcon(getResources().getDrawable(R.drawable.twitter));
		
		ActionItem whatsapp = new ActionItem();
		whatsapp.setTitle("WhatsApp");
		whatsapp.setIcon(getResources().getDrawable(R.drawable.whatsapp));
				
		ActionItem message = new ActionItem();
		message.setTitle("SMS");
		message.setIcon(getResources().getDrawable(R.drawable.message));
		
		ActionItem email = new ActionItem();
		email.setTitle("Email");
		email.setIcon(getResources().getDrawable(R.drawable.email));
		
		ActionItem copy = new ActionItem();
		copy.setTitle("Copy");
		copy.setIcon(getResources().getDrawable(R.drawable.copy));
		// Action items are added in this order, and onItemClick relies on it. Positions 0 to 5 are
		// Facebook, Twitter, WhatsApp, SMS, Email and Copy.
		final QuickAction mQuickAction 	= new QuickAction(this);
		
		mQuickAction.addActionItem(facebook);
		mQuickAction.addActionItem(twitter);
		mQuickAction.addActionItem(whatsapp);
		mQuickAction.addActionItem(message);
		mQuickAction.addActionItem(email);				
		mQuickAction.addActionItem(copy);
		
		ImageButton more = (ImageButton) findViewById(R.id.more);
		more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mQuickAction.show(v);
			}
		});
		
		//setup the action item click listener
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(int pos) {	

				// Shared text is the quote and its author joined by " - ". For example, text "Be
				// kind" and author "Ann" give "Be kind - Ann".
				quote = quText + " - " + quAuthor;
		        cd = new ConnectionDetector(getApplicationContext());
			    Intent intent = null;

			    if (pos == 0) { //Facebook			        
			    	
			    	PublishToFeedInBackground(quote);
			    	
			    } 
			    else if (pos == 1) { //Twitter
			    	// The check covers the combined text with the author. A 135-character quote
			    	// with a 6-character author gives 135 + 3 + 6 = 144, which is refused.
			    	if(quote.length() <= 140){

				        // Check if Internet present
				        if (!cd.isConnectingToInternet()) {
				            // Internet Connection is not present
				            alert.showAlertDialog(QuoteDialogActivity.this, "Internet Connection Error",
				                    "Please connect to working Internet connection", false);
				        }
				        else if (!isTwitterLoggedInAlready()){
				        	alert.showAlertDialog(QuoteDialogActivity.this, "Login !",
				                    "You must first login to twitter from settings", false);				        	
				        }
				        else {
				            new updateTwitterStatus().execute(quote);
				        }
			    	} else {
				    	alert.showAlertDialog(QuoteDialogActivity.this, "140-Character limit!",
			                    "Sorry, You can't publish this status on twitter because it is longer than 140 character", false);
			    	}	
			    }
			    else if (pos == 2) { //WhatsApp			        			    	
	                // Pinned to the WhatsApp package and then wrapped in a chooser, so only that
	                // app's targets are offered.
	                Intent waIntent = new Intent(Intent.ACTION_SEND);
	                waIntent.setType("text/plain");
	                waIntent.setPackage("com.whatsapp");
	                if (waIntent != null) {
					waIntent.putExtra(Intent.EXTRA_TEXT, quote);
					startActivity(Intent.createChooser(waIntent, "Share with"));
			    	} 
			    	
			    }
			    else if (pos == 3) { //SMS
			    	// Uses the legacy SMS MIME type with the text in the "sms_body" extra.
			    	intent = new Intent(Intent.ACTION_VIEW);
			    	intent.putExtra("sms_body", quote);
			    	intent.setType("vnd.android-dir/mms-sms");
			    	startActivity(intent);			    			    				    	
			    }
			    else if (pos == 4) { //Email
			    	// Sent without a package or chooser, so the system resolves any app that
			    	// accepts "plain/text" sends.
			    	intent = new Intent(Intent.ACTION_SEND);
				    intent.setType("plain/text");				
				    intent.putExtra(Intent.EXTRA_SUBJECT , "Success Quotes");  
				    intent.putExtra(Intent.EXTRA_TEXT,quote);
			    	startActivity(intent);			    	
			    }
			    else if (pos == 5) { //Copy
	    			copyToClipBoard(quote); //Copy Quote
			    }
			}
		});		

			ImageButton share = (ImageButton) findViewById(R.id.share);
			// Every image button follows the same order: render or reuse the PNG, hand it to the
			// share intent, then show the toast and the ad dialog.
			share.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
			// A null path means the image could not be written, so nothing is shared and no dialog
			// appears.
			String path = saveFile();
			if (path == null) return;
			shareIntent(path);			
					
			Toast.makeText(QuoteDialogActivity.this,getResources().getString(R.string.msg_loading), Toast.LENGTH_SHORT).show();
    		    AlertDialog.Builder alert = new AlertDialog.Builder(QuoteDialogActivity.this);
                alert.setTitle("info");	
                alert.setIcon(R.drawable.app_icon);	
                alert.setMessage(getResources().getString(R.string.msg_shareq)); 
                alert.setPositiveButton(" OK ", new DialogInterface.OnClickListener() {
    			
				    public void onClick(DialogInterface dialog, int whichButton) {					    	
				    	if (mInterstitial.isLoaded()) {
			    		    mInterstitial.show();
			    		    }			    				    	
                     }

                });            
		alert.show();	
			}			
		});
	    // ==================Share FB===============

		ImageButton share_fb = (ImageButton) findViewById(R.id.share_fb);
		// Same flow as the generic share button, but the intent is restricted to the Facebook app
		// package by shareIntent_fb.
		share_fb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

				String path = saveFile();
				if (path == null) return;
				shareIntent_fb(path);
				
				Toast.makeText(QuoteDialogActivity.this,getResources().getString(R.string.msg_loading), Toast.LENGTH_SHORT).show();
	    		    AlertDialog.Builder alert = new AlertDialog.Builder(QuoteDialogActivity.this);
	                alert.setTitle("info");	
	                alert.setIcon(R.drawable.app_icon);	
	                alert.setMessage(getResources().getString(R.string.msg_fbq)); 
	                alert.setPositiveButton(" OK ", new DialogInterface.OnClickListener() {
	    			
					    public void onClick(DialogInterface dialog, int whichButton) {					    	
					    	if (mInterstitial.isLoaded()) {
				    		    mInterstitial.show();
				    		    }			    				    	
	                     }

	                });  
					alert.show();		
				}			
		});
		
		// ==================Share Line===============

		ImageButton share_line = (ImageButton) findViewById(R.id.share_line);
		// Same flow again, with the intent restricted to the package set in shareIntent_line.
		share_line.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

				String path = saveFile();
				if (path == null) return;
				shareIntent_line(path);
				
				Toast.makeText(QuoteDialogActivity.this,getResources().getString(R.string.msg_loading), Toast.LENGTH_SHORT).show();
	    		    AlertDialog.Builder alert = new AlertDialog.Builder(QuoteDialogActivity.this);
	                alert.setTitle("info:");	
	                alert.setIcon(R.drawable.app_icon);	
	                alert.setMessage(getResources().getString(R.string.msg_lineq)); 
	                alert.setPositiveButton(" OK ", new DialogInterface.OnClickListener() {
	    			
					    public void onClick(DialogInterface dialog, int whichButton) {					    	
					    	if (mInterstitial.isLoaded()) {
				    		    mInterstitial.show();
				    		    }			    				    	
	                     }

	                });  
					alert.show();		
				}			
		});		

		// A file is scanned after saving so it shows up in the media store and gallery apps.
		ImageButton save = (ImageButton) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
					
				String path = saveFile();					
				// Only a saved file is scanned and gets the success toast and dialog.
				if(path != null) {
				scanFile(path);		
					
				Toast.makeText(QuoteDialogActivity.this,"Save successfully!", Toast.LENGTH_SHORT).show();
			    AlertDialog.Builder alert = new AlertDialog.Builder(QuoteDialogActivity.this);
                alert.setTitle("Save");	
                alert.setIcon(R.drawable.app_icon);	
                alert.setMessage(getResources().getString(R.string.msg_saveq)); 
                alert.setPositiveButton(" OK ", new DialogInterface.OnClickListener() {
    			
				    public void onClick(DialogInterface dialog, int whichButton) { 
				    	if (mInterstitial.isLoaded()) {
			    		    mInterstitial.show();
			    		    }		    	
                }

                });
				alert.show();	
				}		
			}			
		});
		
		ImageButton copy22 = (ImageButton) findViewById(R.id.copy22);
		copy22.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
					
				Toast.makeText(QuoteDialogActivity.this,"ก๊อปปี้คำคมไว้แล้ว! \nสามารถวางที่แอปไหนก็ได้ ", Toast.LENGTH_SHORT).show();
		    	// Unlike the Copy action item, this button copies only the quote text, without " -
		    	// " and the author.
		    	quote = quText ;			    	
		    	copyToClipBoard(quote); //Copy Quote
			}			
		});		
		
		ImageButton wallpaper = (ImageButton) findViewById(R.id.wallpaper);
		// The image is saved and scanned first, because the set-as chooser receives it by file
		// URI.
		wallpaper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	

				String path = saveFile();
				if (path == null) return;
					
				scanFile(path);	
				createSetAsIntent(Uri.parse("file://" + path));	
			}
		});	
						
		btnStar = (ImageButton) findViewById(R.id.star);
		
		// The initial star comes from the starting page's entry. Later pages update it in
		// onPageSelected.
		if(isFavorite.equals("0")) {
			btnStar.setImageResource(R.drawable.star_off);
		} else {
			btnStar.setImageResource(R.drawable.star_on);
		}
				
		btnStar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {					
				
			// The star toggles between "0" and "1" locally, and the new value is then written to
			// the database below.
			if(isFavorite.equals("0")) {				
					isFavorite = "1";
					btnStar.setImageResource(R.drawable.star_on);
					
					Toast.makeText(QuoteDialogActivity.this," " + 
							getResources().getString(R.string.msg_addFav), Toast.LENGTH_SHORT).show();			
				} else {					
				    isFavorite = "0";
					btnStar.setImageResource(R.drawable.star_off);	
					Toast.makeText(QuoteDialogActivity.this," " +
						getResources().getString(R.string.msg_delFav), Toast.LENGTH_SHORT).show();	
				}	
				
				// A quote-of-the-day view updates the row stored under "QOTD" and leaves
				// quotesList untouched.
				if (getIntent().getIntExtra("isQOTD", 0) == 1) {
	                db.addOrRemoveFavorites(mSharedPreferences.getString("QOTD", ""), isFavorite);
	            } else {
	                db.addOrRemoveFavorites(	
	                    quotesList.get(pager.getCurrentItem()).get(KEY_ID), isFavorite);
	                // Writing back into the map keeps the star correct when the user swipes away
	                // and back to this page.
	                quotesList.get(pager.getCurrentItem()).put(KEY_FAVORITE,isFavorite);
	                int quotesType = getIntent().getIntExtra("quotesType", 0); 
	                
	                // Favorites list: reopen it when a quote has been removed from favorites
	                if (quotesType == 2) {
	                    // When quotesType is 2 and a quote is unfavorited, the list activity is
	                    // restarted so the removed quote disappears. CLEAR_TOP reuses the existing
	                    // list activity instance if it is on the back stack.
	                    if (isFavorite.equals("0")) {
	                        Intent i = new Intent(QuoteDialogActivity.this, QuotesActivity.class); 
	                        i.putExtra("quotesType", 2); 
	                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	                        finish();
	                        startActivity(i);
	                    }
	                } 	             
	            } 
  
	      }
	   });
	  }
	}
	 
	/**
	 * Appends every row from db.getQuotes to quotesList, including the web ID, which the QOTD path
	 * leaves out.
	 */
	private void importData() {
		Cursor c = db.getQuotes();
		   if (c.getCount() == 0) {			 
		   } else {
			   // The do/while reads a row before moving. It relies on getQuotes returning a cursor
			   // already positioned on its first row when it is not empty.
			   do {
              HashMap<String, String> map = new HashMap<String, String>();
              map.put(KEY_ID, c.getString(c.getColumnIndex(KEY_ID)));
              map.put(KEY_TEXT, c.getString(c.getColumnIndex(KEY_TEXT)));
              map.put(KEY_AUTHOR, c.getString(c.getColumnIndex(KEY_AUTHOR)));
              map.put(KEY_PICTURE, c.getString(c.getColumnIndex(KEY_PICTURE)));
              map.put(KEY_PICTURE_SDCARD, String.valueOf(c.getInt(c.getColumnIndex(KEY_PICTURE_SDCARD))));
              map.put(KEY_WEB_ID, String.valueOf(c.getInt(c.getColumnIndex(KEY_WEB_ID))));
              map.put(KEY_FAVORITE, c.getString(c.getColumnIndex(KEY_FAVORITE)));
              quotesList.add(map);
			   } while (c.moveToNext());
		   }	   
		   c.close();
	}
		
	/**
	 * ACTION_ATTACH_DATA with an image type lets the user pick a wallpaper or contact-photo target
	 * for the saved PNG.
	 */
	public void createSetAsIntent(Uri sendUri) {
		  Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		  intent.addCategory(Intent.CATEGORY_DEFAULT);
		  intent.setDataAndType(sendUri, "image/*");
		  intent.putExtra("mimeType", "image/*");
		  startActivity(Intent.createChooser(intent, "Set as:"));
	}
	
	/**
	 * Before Honeycomb, only the text-based clipboard service exists. From Honeycomb on, a
	 * plain-text ClipData labelled "copyQuote" is set as the primary clip.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void copyToClipBoard(String quote) {		
		 if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			 ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(quote);
			} else{
           android.content.ClipboardManager  clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		   ClipData clip = ClipData.newPlainText("copyQuote", quote);
		   clipboard.setPrimaryClip(clip);     
			}
	}
		
	/**
	 * Generic image share with no package or chooser set, so the system resolves the target.
	 */
	public void shareIntent(String path)
	{
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	   // Image path
	    Uri phototUri = Uri.fromFile(new File(path));
	    shareIntent.setData(phototUri);
	    // setType clears the data URI set just before, so receivers get the image only through
	    // EXTRA_STREAM.
	    shareIntent.setType("image/png");
	    shareIntent.putExtra(Intent.EXTRA_STREAM, phototUri);
	    startActivity(shareIntent);
	}
	
	public void shareIntent_fb(String path)
	{
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	   // Image path
	    Uri phototUri = Uri.fromFile(new File(path));
	    shareIntent.setData(phototUri);
	    shareIntent.setType("image/png");
	    // Restricting the intent to this package means startActivity throws if that app is not
	    // installed.
	    shareIntent.setPackage("com.facebook.katana");
	    shareIntent.putExtra(Intent.EXTRA_STREAM, phototUri);
	    startActivity(shareIntent);
	}
	
	public void shareIntent_line(String path)
	{
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	   // Image path
	    Uri phototUri = Uri.fromFile(new File(path));
	    shareIntent.setData(phototUri);
	    shareIntent.setType("image/png");
	    shareIntent.setPackage("jp.naver.line.android");
	    shareIntent.putExtra(Intent.EXTRA_STREAM, phototUri);
	    startActivity(shareIntent);
	}
	
	/**
	 * Crops the largest centred 6:7 region and scales it to 1200 wide. For example, a 1080x1920
	 * capture gives ratios 0.9 and about 1.37. The crop is then 1080x1260 starting at y = 960 -
	 * 630 = 330, and it is scaled to 1200x1400.
	 */
	private Bitmap cropImage(Bitmap srcBmp) {		
        Matrix m = new Matrix();        
        float ratioWidth = srcBmp.getWidth() / mOriginalWidth;
        float ratioHeight = srcBmp.getHeight() / mOriginalHeight;
        Bitmap dstBmp;
        // The smaller ratio is the side that limits the crop. A relatively narrow source keeps its
        // full width and is trimmed top and bottom; a relatively wide one keeps its full height
        // and is trimmed left and right.
        if (ratioWidth < ratioHeight) {
            dstBmp = Bitmap.createBitmap(srcBmp, 0, srcBmp.getHeight() / 2 - (int)(mOriginalHeight * ratioWidth) / 2,
                    (int)(mOriginalWidth * ratioWidth), (int)(mOriginalHeight * ratioWidth), m, true);        
        } else {
            dstBmp = Bitmap.createBitmap(srcBmp, srcBmp.getWidth() / 2 - (int)(mOriginalWidth * ratioHeight) / 2, 0,
                    (int)(mOriginalWidth * ratioHeight), (int)(mOriginalHeight * ratioHeight), m, true);
        }
        
        // The height is computed in integer arithmetic from the cropped bitmap. Rounding in the
        // crop can therefore leave it a pixel or so away from 1400.
        return Bitmap.createScaledBitmap(dstBmp, (int) mOriginalWidth, dstBmp.getHeight() * (int) mOriginalWidth / dstBmp.getWidth(), true);
    }
	
	/**
	 * Returns the absolute path of the current page's PNG, or null when anything throws.
	 */
	private String saveFile()
	{	    
		String filepath = null;
		String newPath = null;		
	    try {	    	
			// When external storage is not mounted, filepath stays null. The File constructor
			// below then throws, which the catch turns into a null return.
			if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
	            File file = new File(android.os.Environment.getExternalStorageDirectory(), getString(R.string.folder_name));
	            String filename;
	            if (!file.exists()) {
	                file.mkdirs();
	            }
	            // The file is named after the current quote's ID, so each quote maps to exactly
	            // one image file.
	            filename = "image_"+quotesList.get(pager.getCurrentItem()).get(KEY_ID)+".png";
	            filepath = file.getAbsolutePath()+"/"+filename;	            
	         }
			
	        File f = new File(filepath); 
	  	    // An existing file for this quote is returned as-is, without redrawing. A later
	  	    // text-size change is therefore not reflected in it.
	  	    if(f.exists())
	  	    	newPath = f.getAbsolutePath();
	  	    else { 
	    	// The drawing cache captures the top layout as currently drawn, and that bitmap is the
	    	// source for the crop.
	    	mRlTop.invalidate();
	    	mRlTop.setDrawingCacheEnabled(true);
	    	Bitmap bitmap = cropImage(mRlTop.getDrawingCache());       
            FileOutputStream ostream = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            ostream.close();	  
	    	  newPath = f.getAbsolutePath();
	  	    }
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	    }
		return newPath;
	}
	
	/**
	 * Asks the media scanner to index the file. The completion callback ignores the result.
	 */
	private void scanFile(String path){
		MediaScannerConnection.scanFile(this,
	    	        new String[] { path }, null,
	    	        new MediaScannerConnection.OnScanCompletedListener() {
	    	    public void onScanCompleted(String path, Uri uri) {
	    	    }
	    	});
	}
		

	/**
	 * Twitter login status is only this stored flag. The flag and the tokens are written
	 * elsewhere.
	 */
	private boolean isTwitterLoggedInAlready(){
		return twitterPreferences.getBoolean(PREF_KEY_TWITTER_LOGIN, false);
	}
	
	/* ================== Facebook =====================================
	 * this method performs actual publishing of a post on timeline, call is 
	 * made asnychronously to use backend application threads
	 *  */
	private void PublishToFeedInBackground(String quote) {
		
		   // Posting goes ahead if the session is open or the stored login flag is true. The state
		   // change call here only logs.
		   Session session = Session.getActiveSession();
		   if ((session != null && session.isOpened()) 
				   || facebookPreferences.getBoolean(PREF_KEY_FACEBOOK_LOGIN, false)){
			    Toast.makeText(this, "Updating to facebook...", Toast.LENGTH_LONG).show();
			    onSessionStateChange(session, 
					   session.getState(), null);
			   List<String> permissions = session.getPermissions();
			   // When publish_actions is missing, the flag is set and permission is requested, and
			   // this call returns without posting anything.
			   if (!isSubsetOf(PERMISSIONS, permissions)) {
				   pendingPublishReauthorization = true;
				   Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
				   session.requestNewPublishPermissions(newPermissionsRequest);
				   return;
			   }
			   Bundle postParams = new Bundle();
			   postParams.putString("message", quote);
			  
			   // The callback runs when the Graph request completes. It toasts either the request
			   // error's message or a success message.
			   Request.Callback callback = new Request.Callback() {
			       public void onCompleted(Response response) {
			           FacebookRequestError error = response.getError();
			           if( error != null){
			        	   Toast.makeText(QuoteDialogActivity.this, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
			           } else {	        	
			        	 Toast.makeText(QuoteDialogActivity.this, "Quote has been published successfully", Toast.LENGTH_LONG).show();
			           }
			   }
			   };

			   // Posts the quote as the "message" parameter to the user's feed, running it on the
			   // SDK's async task.
			   Request request = new Request(session, "me/feed", postParams, 
			                           HttpMethod.POST, callback);
			  
			   RequestAsyncTask task = new RequestAsyncTask(request);
			   task.execute();
		   } else {	
			    alert.showAlertDialog(this, "Login !",
		                "You must first login to facebook from settings", false);			   
		   }
			  	
	}
	
	// Convenience method to test if a collection of permissions contains all required ones
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    // Returns true only if every required permission appears in the granted collection. An
	    // empty subset always yields true.
	    for (String string : subset) {
	        if (!superset.contains(string)) {
	            return false;
	        }
	    }
	    return true;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	 
	   super.onActivityResult(requestCode, resultCode, data);
	   // Permission and login dialogs report back through this call. Both the active session and
	   // the helper need the result.
	   Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	   uiHelper.onActivityResult(requestCode, resultCode, data);
	}	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Saved so the pending-reauthorization state survives recreation alongside the helper's
	    // own state.
	    outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
	    uiHelper.onSaveInstanceState(outState);    
	}
	@Override
	protected void onResume() {
		// Reopens the database closed in onPause, before the handlers that write favorites can run
		// again.
		db.open();
		super.onResume();	
		uiHelper.onResume();
	}
	
	private void onSessionStateChange(Session session,SessionState state,Exception exception){			
		  
		// Only logs the transition; no request is sent from here.
		if (state.isOpened()) {
		      // Facebook Graph API can be called here
		      Log.i("tag","Logged in...");
		     
		} else if (state.isClosed()) {
		      // Cannot call Facebook Graph API 
		      Log.i("tag","Logged out...");	     
		}
	}
	
	@Override
	protected void onPause() {
		// Closed on every pause and reopened in onResume. onDestroy closes it again.
		db.closeDatabase();
		super.onPause();	
		uiHelper.onPause();
	}
	
	@Override
	public void onDestroy() {
		db.closeDatabase();
		super.onDestroy(); 	
		uiHelper.onDestroy();
	}

	/**
	 * Routes every Facebook session state change to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, 
	            Exception exception) {
	        onSessionStateChange(session, state, exception);
	    }
	};	

	  /**
	   * Posts a status to Twitter off the UI thread and shows a non-cancelable progress dialog
	   * until it finishes.
	   */
	  class updateTwitterStatus extends AsyncTask<String, String, String> {
		  
		  @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // The dialog is stored in the shared pDialog field, which onPostExecute dismisses.
	            pDialog = new ProgressDialog(QuoteDialogActivity.this);
	            pDialog.setMessage("Updating to twitter...");
	            pDialog.setIndeterminate(false);
	            pDialog.setCancelable(false);
	            pDialog.show();
	        }
		/**
		 * Posts the given status to Twitter
		 * */
		protected String doInBackground(String... args) {		

		Log.d("Tweet Text", "> "+args[0]);
		    
		String status = args[0];
		try {
		// Combines the app's consumer key and secret from string resources with the user's access
		// token and secret saved in twitterPreferences.
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
		builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);

		// A missing token falls back to an empty string.
		String access_token = twitterPreferences.getString(PREF_KEY_OAUTH_TOKEN, "");
		String access_token_secret = twitterPreferences.getString(PREF_KEY_OAUTH_SECRET, "");

		AccessToken accessToken = new AccessToken(access_token, access_token_secret);
		Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);

		// Update status
		twitter4j.Status response = twitter.updateStatus(status);
		Log.d("Status", "> " + response.getText());
		}
		catch (TwitterException e) {
		Log.d("Twitter Update Error", e.getMessage());
		e.printStackTrace();
		}
		// The result is always null; a TwitterException is only logged.
		return null;
		}

		/**
		 * Dismisses the progress dialog and shows a confirmation
		 * **/
		protected void onPostExecute(String result) {
			// onPostExecute already runs on the UI thread, so the runnable runs the toast there as
			// well.
			pDialog.dismiss();
		runOnUiThread(new Runnable() {
		public void run() {

			Toast.makeText(getApplicationContext(), "Quote has been published successfully", Toast.LENGTH_SHORT).show();

		}
		});
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	// Connection detector
	private ConnectionDetector cd;

}
