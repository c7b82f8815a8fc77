/*
 * Each call starts its own thread to read and decode the image at the URL, then posts the bitmap
 * and URL to the callback on the main looper, where views may be touched. A failed read only
 * prints a stack trace and skips the callback.
 */
package com.ixleria.plugins.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageUtil {

	public interface ImageCallback{
		void loadImage(Bitmap bitmap, String imagePath);
	}

	public static void setView(final String url, ImageView view, Context context, final ImageCallback callback){
		new Thread(){
			public void run() {
				try (InputStream in = new URL(url).openStream()) {
					// A stream that is not an image decodes to null, which is still delivered to
					// the callback.
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							callback.loadImage(bitmap, url);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
}
