/*
 * The intent carries the ad's HTML and a base URL, which onCreate loads into an Interstitial view
 * before showing it. A dismiss or proceed event from the page finishes the activity.
 * SDKResultManager sees the interstitial as open from before super.onCreate until after
 * super.onDestroy.
 */
package com.nativex.monetization.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.nonreward.Interstitial;

/**
 * Shows a downloaded interstitial ad over the app; the ad's page closes it, and so does a link
 * that leaves the app.
 */
public class InterstitialActivity extends Activity {
	public static final String EXTRA_URL = "InterstitialUrl";
	public static final String EXTRA_HTML_DATA = "InterstitialHtmlData";

	private Interstitial interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SDKResultManager.setInterstitialOpen(true);
		super.onCreate(savedInstanceState);
		interstitial = new Interstitial(this);
		interstitial.setProcessSDKEvents(true);
		interstitial.setOnDismissListener(new Interstitial.OnDismiss() {
			@Override
			public void onDismiss(WebView webview) {
				finish();
			}
		});
		interstitial.setOnProceedListener(new Interstitial.OnProceed() {
			@Override
			public void onProceed(WebView webview) {
				finish();
			}
		});
		interstitial.loadDataWithBaseURL(getIntent().getStringExtra(EXTRA_URL), getIntent().getStringExtra(EXTRA_HTML_DATA), "text/html", "UTF-8", null);
		setContentView(interstitial);
	}

	@Override
	public void onBackPressed() {
		// In this activity only the back button reports the interstitial action complete; dismiss
		// and proceed just finish.
		SDKResultManager.actionComplete(SDKResult.ACTION_TYPE_INTERSTITIAL);
		finish();
	}

	@Override
	protected void onDestroy() {
		// The view is destroyed before the activity goes, and the field is cleared.
		if (interstitial != null) {
			interstitial.destroy();
			interstitial = null;
		}
		super.onDestroy();
		SDKResultManager.setInterstitialOpen(false);
	}
}
