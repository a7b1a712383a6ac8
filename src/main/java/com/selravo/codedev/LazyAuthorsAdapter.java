/*
 * Builds one ListView row for each author map, showing the name, the quote count and a picture.
 * The "au_picture_sdcard" flag decides where the picture comes from: 0 loads the bundled asset
 * "authors_pics/<au_picture>", and 1 loads siteUrl + "global/uploads/authors/" + au_picture
 * through ImageLoader. getItem and getItemId both return the position, so callers look the row's
 * map up in their own list.
 */
package com.selravo.codedev;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quoteapp.captionoinlove.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class LazyAuthorsAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * The inflater is static, and each new adapter overwrites it with one from its own activity.
	 */
	private static LayoutInflater inflater = null;
	private ImageLoader imgLoader;
	Context context;
	String siteUrl;
	String auPictureDir;

	public LazyAuthorsAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		context = a;
		imgLoader = new ImageLoader(activity);
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so rows are never reused
		// while scrolling.
		View vi = inflater.inflate(R.layout.author_list_row, null);

		TextView name = (TextView) vi.findViewById(R.id.name);
		TextView quotesNum = (TextView) vi.findViewById(R.id.quotesNum);
		ImageView picture = (ImageView) vi.findViewById(R.id.picture);

		HashMap<String, String> map = data.get(position);

		name.setText(map.get("au_name").trim());
		quotesNum.setText(map.get("quotes_num"));

		// If the flag is missing or not numeric, parseInt throws. A value other than 0 or 1 sets
		// no picture, so the ImageView keeps whatever the layout gives it.
		if (Integer.parseInt(map.get("au_picture_sdcard")) == 0) {
			AssetManager assetManager = context.getAssets();
			InputStream istr = null;
			try {
				istr = assetManager
						.open("authors_pics/" + map.get("au_picture"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The decode runs even when opening the asset failed and istr is still null.
			Bitmap bmp = BitmapFactory.decodeStream(istr);
			picture.setImageBitmap(bmp);
			// Only a stream that was actually opened is closed.
			if (istr != null) {
				try {
					istr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (Integer.parseInt(map.get("au_picture_sdcard")) == 1) {
			siteUrl = context.getResources().getString(R.string.siteUrl);
			auPictureDir = siteUrl + "global/uploads/authors/";
			imgLoader.DisplayImage(auPictureDir + map.get("au_picture"),
					picture);
		}
		return vi;
	}
}
