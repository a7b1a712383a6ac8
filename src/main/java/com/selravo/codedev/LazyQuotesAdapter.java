/*
 * Builds one ListView row for each quote map, showing the trimmed quote text and author name and
 * the author's picture. The "au_picture_sdcard" flag picks the picture's source: 0 loads the asset
 * "authors_pics/<au_picture>", and any other number loads siteUrl + "global/uploads/authors/" +
 * au_picture through ImageLoader. Rows are inflated fresh on each getView call, and getItem
 * returns only the position.
 */
package com.selravo.codedev;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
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

public class LazyQuotesAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater = null;
	private ImageLoader imgLoader;
	Context context;
	String siteUrl;
	String auPictureDir;
	Typeface tf;

	public LazyQuotesAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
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
		View vi = inflater.inflate(R.layout.quote_list_row, null);

		TextView text = (TextView) vi.findViewById(R.id.text);
		TextView author = (TextView) vi.findViewById(R.id.author);
		ImageView picture = (ImageView) vi.findViewById(R.id.picture);

		HashMap<String, String> map = data.get(position);
		
		// Both "qu_text" and "au_name" must be present in the map, because trim is called on them
		// directly.
		text.setText(map.get("qu_text").trim());
		author.setText(map.get("au_name").trim());
		
		// Unlike the authors adapter, every non-zero flag goes to the network here, not only 1.
		if (Integer.parseInt(map.get("au_picture_sdcard")) == 0) {
			AssetManager assetManager = context.getAssets();
			InputStream istr = null;
			try {
				istr = assetManager
						.open("authors_pics/" + map.get("au_picture"));
			} catch (IOException e) {
				e.printStackTrace();
			}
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
		} else {
			siteUrl = context.getResources().getString(R.string.siteUrl);
			auPictureDir = siteUrl + "global/uploads/authors/";
			imgLoader.DisplayImage(auPictureDir + map.get("au_picture"),
					picture);
		}
		return vi;
	}
}
