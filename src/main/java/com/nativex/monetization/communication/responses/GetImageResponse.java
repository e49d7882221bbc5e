/*
 * Decodes the body stream into a Bitmap when the response is set; getImage returns null if
 * BitmapFactory cannot decode the data.
 */
package com.nativex.monetization.communication.responses;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nativex.common.Response;

import java.io.InputStream;

/**
 * A downloaded image, decoded.
 */
public class GetImageResponse extends Response {
	private Bitmap image;

	@Override
	public void setResponse(InputStream stream) {
		image = BitmapFactory.decodeStream(stream);
	}

	public Bitmap getImage() {
		return image;
	}
}
