package com.nativex.monetization.nonreward;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.manager.SDKResultManager;

/**
 * The non-reward banner ad: a web view that stays hidden until it is loaded to be shown.
 */
public class NonRewardBanner extends NonRewardWebView {

	public NonRewardBanner(Context context) {
		super(context);
		// The super constructor has already installed the client. The client reads type on each
		// link, so it sees this value.
		type = SDKResult.ACTION_TYPE_BANNER;
	}

	/**
	 * @param loaded true shows the banner, false keeps it hidden until it is made visible
	 */
	public void setLoaded(boolean loaded) {
		// GONE also frees the banner's space in the layout.
		setVisibility(loaded ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void _setWebViewClient() {
		setWebViewClient(new CustomWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Reported before the link is opened.
				SDKResultManager.userLeavesApp(type);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}
}
