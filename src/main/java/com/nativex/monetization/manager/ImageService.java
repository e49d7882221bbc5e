package com.nativex.monetization.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.nativex.common.Log;

import java.io.InputStream;

/**
 * Loads images the app carries.
 */
public class ImageService {

	/**
	 * @return the image in the app's assets under that name, null when it cannot be read
	 */
	public Drawable loadDrawableFromAssets(Context context, String fileName) {
		// Any failure, including a missing file, is logged and yields null.
		try {
			InputStream stream = context.getAssets().open(fileName);
			try {
				return Drawable.createFromStream(stream, fileName);
			} finally {
				// Closed even when decoding throws.
				stream.close();
			}
		} catch (Exception e) {
			Log.e("ImageService: could not load " + fileName, e);
			return null;
		}
	}
}
