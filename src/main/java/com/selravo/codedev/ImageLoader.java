/*
 * Starts one new thread per call, which downloads and decodes the picture and then posts the
 * bitmap to the main looper, because views may only be changed there.
 */
package com.selravo.codedev;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a picture from a URL off the main thread and sets it on the ImageView on the main thread.
 */
public class ImageLoader {

	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					// decodeStream returns null for data it cannot decode, and that null is still
					// set on the view.
					final Bitmap bmp = BitmapFactory.decodeStream(in);
					in.close();
					handler.post(new Runnable() {
						public void run() {
							imageView.setImageBitmap(bmp);
						}
					});
				} catch (Exception e) {
					// Network or URL errors are only printed, and the view keeps whatever it
					// already showed.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
