package com.nativex.monetization.manager;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.monetization.communication.requests.GetImageRequest;
import com.nativex.monetization.communication.responses.GetImageResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads images into image views, keeping each downloaded image for the next view that
 * shows it.
 */
public class ImageDownloadManager {

	public interface OnDownloadComplete {
		void downloadComplete(View view, boolean success);
	}

	/**
	 * Keyed by URL. Entries stay until release, so every downloaded image is held in memory until
	 * then.
	 */
	private static final Map<String, Bitmap> images = new HashMap<String, Bitmap>();

	/**
	 * Shows the image at the URL in the view; the listener, if any, hears whether it came.
	 */
	public static void downloadImage(final String url, final ImageView view, final OnDownloadComplete listener) {
		Bitmap image;
		// The lock covers only the lookup. On a hit, show runs at once on the caller's thread.
		synchronized (images) {
			image = images.get(url);
		}
		if (image != null) {
			show(view, image, listener);
			return;
		}
		// Two calls for the same uncached URL each download it, and the later answer replaces the
		// earlier entry.
		new GetImageRequest(url).executeAsync(new Request.OnResponseListener() {
			@Override
			public void onResponse(Response response) {
				// A missing or failed response gives null. The cast relies on GetImageRequest
				// answering with a GetImageResponse.
				Bitmap downloaded = response != null && response.isSuccessful() ? ((GetImageResponse) response).getImage() : null;
				if (downloaded != null) {
					synchronized (images) {
						images.put(url, downloaded);
					}
				}
				// On failure the view keeps what it showed and the listener hears false.
				show(view, downloaded, listener);
			}
		});
	}

	private static void show(ImageView view, Bitmap image, OnDownloadComplete listener) {
		if (image != null) {
			view.setImageBitmap(image);
		}
		if (listener != null) {
			listener.downloadComplete(view, image != null);
		}
	}

	public static void release() {
		synchronized (images) {
			images.clear();
		}
	}
}
