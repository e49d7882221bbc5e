package com.nativex.monetization.custom.views;

import android.content.Context;
import android.widget.ImageView;

import com.nativex.monetization.manager.ImageDownloadManager;

/**
 * An image view that can show an image from the internet.
 */
public class CustomImageView extends ImageView {

	public CustomImageView(Context context) {
		super(context);
		// FIT_CENTER keeps the whole image visible at its own aspect ratio, whatever size the
		// downloaded image turns out to be.
		setScaleType(ScaleType.FIT_CENTER);
	}

	/**
	 * The current image stays until the downloaded one arrives; a null URL changes nothing.
	 */
	public void setImageFromInternet(String url, ImageDownloadManager.OnDownloadComplete listener) {
		if (url != null) {
			ImageDownloadManager.downloadImage(url, this, listener);
		}
	}
}
