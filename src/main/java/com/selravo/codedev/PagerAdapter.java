/*
 * Builds one ViewPager page per quote map. Each page shows the quote and its author at textSize
 * sp, the author's picture and a randomly chosen background image from the assets. The page object
 * is the inflated view itself: instantiateItem adds it to the container and returns it,
 * isViewFromObject compares by identity, and destroyItem removes it. The picture follows the same
 * flag rule as the list adapters: 0 loads the bundled asset, and any other value loads from
 * siteUrl + "global/uploads/authors/".
 */
package com.selravo.codedev;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quoteapp.captionoinlove.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class PagerAdapter extends android.support.v4.view.PagerAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> mList;
	private ImageLoader imgLoader;
	int textSize;
	static final String KEY_ID = "_quid";
	static final String KEY_TEXT = "qu_text";
	static final String KEY_WEB_ID = "au_web_id";
	static final String KEY_AUTHOR = "au_name";
	static final String KEY_PICTURE = "au_picture";
	static final String KEY_PICTURE_SDCARD = "au_picture_sdcard";
	static final String KEY_FAVORITE = "qu_favorite";

	public int getTextSize() {
		return textSize;
	}

	/**
	 * A new size applies only to pages created after the change. Pages already instantiated keep
	 * the size they were built with.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public PagerAdapter(Context context, ArrayList<HashMap<String, String>> list, String size) {
		mContext = context;
		mList = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgLoader = new ImageLoader(mContext);
		// The size comes in as text, so "18" becomes 18 sp. A non-numeric string throws
		// NumberFormatException while the adapter is being built.
		textSize = Integer.valueOf(size);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@SuppressLint("NewApi")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		HashMap<String, String> quote = mList.get(position);

		String quId = quote.get(KEY_ID);
		String quText = quote.get(KEY_TEXT);
		String quAuthor = quote.get(KEY_AUTHOR);
		String quPicture = quote.get(KEY_PICTURE);
		int auPictureSDCard = Integer.valueOf(quote.get(KEY_PICTURE_SDCARD));
		String quFavorite = quote.get(KEY_FAVORITE);

		// attachToRoot is false because the view is added to the container explicitly near the end
		// of this method.
		View itemView = inflater.inflate(R.layout.item_quote, container, false);
		TextView text = (TextView) itemView.findViewById(R.id.text);
		
		TextView watermarktxt = (TextView) itemView.findViewById(R.id.watermarktxt);
		Typeface tf2 = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/02.otf");
		watermarktxt.setTypeface(tf2);
		
		// With a single entry in the array, nextInt(1) always returns 0, so the quote text always
		// uses fonts/02.otf, the same font as the watermark.
		String fonts[] = { "02.otf", };
		int idx = new Random().nextInt(fonts.length);
		String randomtf = fonts[idx];
		
		// setTextIsSelectable exists only from Honeycomb on, which is why the lint warning is
		// suppressed and the call is guarded.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			text.setTextIsSelectable(true);

		Typeface tf = Typeface.createFromAsset(mContext.getAssets(),
				("fonts/" + randomtf));
		text.setTypeface(tf);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

		TextView author = (TextView) itemView.findViewById(R.id.author);
		author.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		
		ImageView picture = (ImageView) itemView.findViewById(R.id.picture);

		text.setText(quText.trim());
		author.setText("- " + quAuthor.trim());

		LinearLayout mLlQuote = (LinearLayout) itemView
				.findViewById(R.id.quote);

		if (auPictureSDCard == 0) {
			AssetManager assetManager = mContext.getAssets();
			InputStream istr = null;
			try {
				istr = assetManager.open("authors_pics/" + quPicture);
			} catch (IOException e) {
				Log.e("assets", assetManager.toString());
				e.printStackTrace();
			}
			Bitmap bmp = BitmapFactory.decodeStream(istr);
			picture.setImageBitmap(bmp);
			if (istr != null) {
				try {
					istr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			String siteUrl = mContext.getResources().getString(R.string.siteUrl);
			String auPictureDir = siteUrl + "global/uploads/authors/";
			imgLoader.DisplayImage(auPictureDir + quPicture,
					picture);
		}
		// Random Backgroud Image
		Random random = new Random();
		// nextInt(35) returns 0 to 34, so adding 1 selects one of backgrounds/1.png to
		// backgrounds/35.png. The pick is made again each time a page is instantiated, so a
		// revisited quote can get a different background.
		int idNumber = random.nextInt(35) + 1;

		try {
			InputStream background = mContext.getAssets()
					.open("backgrounds/" + idNumber + ".png");
			// The stream is closed once the drawable has been decoded from it. If the asset is
			// missing, the page keeps its layout background.
			Drawable d = Drawable.createFromStream(background, null);
			background.close();
			mLlQuote.setBackgroundDrawable(d);
		} catch (IOException e) {
			e.printStackTrace();
		}
		container.addView(itemView);

		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// This cast requires the root of item_quote to be a LinearLayout, because the object was
		// the inflated root view.
		container.removeView((LinearLayout) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
