package com.nativex.monetization.listeners;

import android.view.View;

/**
 * Receives the banner view once it is made, for the caller to place.
 */
public interface BannerCreated {
	/**
	 * @param banner the banner view, null when none could be made
	 */
	void bannerCreated(View banner);
}
