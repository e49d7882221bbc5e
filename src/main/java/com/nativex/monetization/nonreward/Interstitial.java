/*
 * WebView for interstitial ads that keeps its background transparent, or a set color, and turns
 * page navigation into dismiss or proceed events. Every load call reruns makeTransparent after the
 * superclass load. Its WebViewClient treats dismissView URLs as dismissal, reporting
 * ACTION_COMPLETE and calling the dismiss listener. Any other URL counts as proceeding, reporting
 * LEAVING_APPLICATION and calling the proceed listener. SDK results are sent only when
 * processSDKEvents is set.
 */
package com.nativex.monetization.nonreward;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.manager.SDKResultManager;

import java.util.Map;

public class Interstitial extends NonRewardWebView {
	public interface OnDismiss {
		void onDismiss(WebView webview);
	}

	private OnDismiss listener = null;

	public interface OnProceed {
		void onProceed(WebView webview);
	}

	private OnProceed onProceedListener = null;
	
	private boolean processSDKEvents=false;
	/**
	 * 0 means transparent, and any nonzero color is painted as is. The constructor that takes a
	 * color sets it before init, so the first makeTransparent call already uses it.
	 */
	private int backgroundColor=0;
	
	public Interstitial(Context context) {
		super(context);
		init();
	}
	
	public Interstitial(Context context,int bgColor){
		super(context);
		backgroundColor=bgColor;
		init();
	}

	public Interstitial(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Interstitial(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		type=SDKResult.ACTION_TYPE_INTERSTITIAL; // interstitial action type
		makeTransparent();
	}
	
	/**
	 * The new color takes effect only at the next load call, which reruns makeTransparent.
	 */
	public void setInterstitialBackgroundColor(int color){
		backgroundColor=color;
	}
	
	public void setProcessSDKEvents(boolean process){
		processSDKEvents=process;
	}

	@SuppressLint("NewApi")
	private void makeTransparent() {
		if(backgroundColor==0){
			// setLayerType is called only on API levels above 11, and the SuppressLint annotation
			// silences the lint warning for this newer API.
			if (Build.VERSION.SDK_INT > 11) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			setBackgroundColor(Color.TRANSPARENT); // make sure some background is set
			setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}else{
			setBackgroundColor(backgroundColor);
		}
	}

	@Override
	public void loadData(String data, String mimeType, String encoding) {
		super.loadData(data, mimeType, encoding);
		makeTransparent();
	}

	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
		makeTransparent();
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		makeTransparent();
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		super.loadUrl(url, additionalHttpHeaders);
		makeTransparent();
	}

	@Override
	protected void _setWebViewClient() {
		setWebViewClient(new InterstitialWebViewClient());
	}

	private class InterstitialWebViewClient extends CustomWebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Dismiss URLs return true so the WebView does not load them. Other URLs fire the
			// proceed path and then fall through to CustomWebViewClient's own handling.
			if (url.startsWith("webview:dismissView") || url.startsWith("w3imaap:dismissView")) {
				if(processSDKEvents){
					SDKResultManager.actionComplete(SDKResult.ACTION_TYPE_INTERSTITIAL);
				}
				if (listener != null) {
					listener.onDismiss(view);
				}
				return true;
			} else {
				if(processSDKEvents){
					SDKResultManager.userLeavesApp(SDKResult.ACTION_TYPE_INTERSTITIAL);
				}
				if (onProceedListener != null) {
					onProceedListener.onProceed(view);
				}
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	public void setOnDismissListener(OnDismiss dismissListener) {
		listener = dismissListener;
	}

	public void setOnProceedListener(OnProceed proceedListener) {
		onProceedListener = proceedListener;
	}

	@Override
	public void destroy() {
		// Only the dismiss listener is cleared; onProceedListener stays set.
		listener = null;
		super.destroy();
	}
}
