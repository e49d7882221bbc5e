package com.nativex.advertiser;

/**
 * success is false when nothing came back, the answer was unreadable or it listed violations.
 */
public interface AdvertiserListener {
	/**
	 * Called on the UI thread when the server has answered an advertiser request.
	 */
	void onActionComplete(Boolean success);
}
