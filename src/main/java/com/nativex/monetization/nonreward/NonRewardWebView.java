package com.nativex.monetization.nonreward;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nativex.common.Log;

/**
 * A web view showing a non-reward ad page; a link in the page leaves the app for the market or
 * the browser.
 */
public class NonRewardWebView extends WebView {
	/**
	 * The action type the ad's results are reported with.
	 */
	protected int type = 0;

	public NonRewardWebView(Context context) {
		super(context);
		init();
	}

	public NonRewardWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NonRewardWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		getSettings().setJavaScriptEnabled(true);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		// Called from the constructor, so an override runs before the subclass's fields and
		// constructor body are set.
		_setWebViewClient();
	}

	/**
	 * Sets the client that handles the page's links; subclasses set their own.
	 */
	protected void _setWebViewClient() {
		setWebViewClient(new CustomWebViewClient());
	}

	protected class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Needed to start an activity from a context that may not be an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				view.getContext().startActivity(intent);
			} catch (Exception e) {
				// For example, when no app handles the URL. The failure is logged and the page
				// stays.
				Log.e("NonRewardWebView: could not open " + url, e);
			}
			// True in every case, so the web view never loads a link itself.
			return true;
		}
	}
}
