/*
 * A WebView that shows the offerwall page with JavaScript enabled and caching off, and decides
 * where navigation away from it goes. Links on the offerwall's own host load normally. Other links
 * are matched by prefix against a list of custom schemes (store links, close, feedback, complex
 * video), and anything left over goes to the market handler. setOfferwallUrl only stores an http
 * or https URL, and the page loads when onActivityResume is called. A chrome client forwards load
 * progress to a listener, and canGoBack is overridden to skip over repeated history entries.
 */
package com.nativex.monetization.custom.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.nativex.common.Log;
import com.nativex.monetization.business.CVOParams;
import com.nativex.monetization.interfaces.OnWebOfferwallEvent;
import com.nativex.monetization.listeners.OnWebViewProgressChanged;
import com.nativex.monetization.manager.ActivityManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class WebOfferwallWebView extends WebView {

	private String offerwallUrl;

	/**
	 * Static, so every instance shares it. The nested scheme classes are static and reach the
	 * activity's callbacks only through this field.
	 */
	private static OnWebOfferwallEvent listener;

	private List<CustomUrlScheme> customUrlSchemes;

	/**
	 * Each store and video handler copies this value when it is constructed, which is why
	 * setActionType rebuilds the scheme list.
	 */
	private Integer actionType = 0;

	private OnWebViewProgressChanged onProgressChanged;

	public WebOfferwallWebView(Context context) {
		super(context);
		init();
	}

	public WebOfferwallWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WebOfferwallWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();		
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		setWebViewClient(new CustomWebViewClient());

		setWebChromeClient(new CustomChromeViewClient());

		getSettings().setJavaScriptEnabled(true);

		// Built here with the default action type 0; setActionType replaces the list with handlers
		// that carry the real value.
		setupCustomUrlSchemes();
		//always load from the network, never from the cache
		getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);    	

	}
	
	public void setActionType(Integer actionType) {
		this.actionType = actionType;
		setupCustomUrlSchemes();
	}

	/**
	 * A null or non-http(s) URL is ignored and the previous value is kept (null if none was set).
	 * loadOfferwall, isMainOfferwallUrl and shouldOverrideUrlLoading all use this stored value.
	 */
	public void setOfferwallUrl(String url) {
		if (url != null  
				&& (url.startsWith("http://") || url.startsWith("https://"))) {
			this.offerwallUrl = url;  
		}
	}



	public void setOnCloseOfferwall(OnWebOfferwallEvent listener) {
		WebOfferwallWebView.listener = listener;
	}	
	
	public void setOnProgressChangedListener(OnWebViewProgressChanged listener){
		onProgressChanged = listener;
	}
	
	public void onActivityResume(){
		loadOfferwall();
	}

	private void setupCustomUrlSchemes() {
		this.customUrlSchemes = new ArrayList<CustomUrlScheme>();
		this.customUrlSchemes.add(new CustomUrlScheme.Market(this.actionType));
		this.customUrlSchemes.add(new CustomUrlScheme.MarketUrl(this.actionType));
		this.customUrlSchemes.add(new CustomUrlScheme.GooglePlayUrl(this.actionType));
		this.customUrlSchemes.add(new CustomUrlScheme.CloseOfferwall());
		this.customUrlSchemes.add(new CustomUrlScheme.SendFeedback());
		this.customUrlSchemes.add(new CustomUrlScheme.ComplexVideoOffer(this.actionType));
	}

	/**
	 * Navigates as a side effect and returns true when it has done so. Example: history
	 * [A(offerwall), B, C, C] at index 3. At i=3 the entries C and C are equal, so it continues.
	 * At i=2, C and B differ, and B is not the main page, so it steps -3-1+2 = -2 to B. If the
	 * differing entry is the main page, it reloads the offerwall instead. It returns false on the
	 * main page, on empty history, or when every entry down to 0 is the same URL.
	 */
	@Override
	public boolean canGoBack() {
		WebBackForwardList list = this.copyBackForwardList();
		if (list!=null && list.getSize() > 0) {				
			int index = list.getCurrentIndex(); // get current Index
			String currentUrl = list.getCurrentItem().getUrl();

			if(this.isMainOfferwallUrl(currentUrl)){
				return false;
			}

			for(int i = index; i > 0; i--){
				currentUrl = list.getItemAtIndex(i).getUrl();
				String prevUrl = list.getItemAtIndex(i - 1).getUrl(); // get the previous history entry relative to that index.				
				Log.d("WebOfferwallView: " + "currentUrl = " + currentUrl + "; historyUrl = " + prevUrl);
				if(!currentUrl.equals(prevUrl)){
					if(this.isMainOfferwallUrl(prevUrl)){
						this.loadOfferwall();
					}else{
						// Moving -index-1+i steps lands exactly on entry i-1, the first earlier
						// URL that differs.
						this.goBackOrForward(-index - 1 + i);
					}
					Log.d("WebOfferwallView: " + "different urls" + " - going back " + (-index -1 + i) + " steps");
					return true;
				}
			}

		}
		return false;
	}
	
	private boolean isMainOfferwallUrl(String url){
		// An exact string match, so a redirected or re-queried offerwall URL does not count as the
		// main page.
		return url.equals(this.offerwallUrl);
	}
	
	private void loadOfferwall(){
		// Called on every resume and when back navigation reaches the main page.
		clearView();
		this.loadUrl(this.offerwallUrl);
		Log.d("OfferwallUrl: " + offerwallUrl);
	}
	
	@Override
	public void destroy() {
		super.destroy();
	}

	private class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A false return lets the WebView load the URL itself; true means it was handled here.
			boolean urlWasProcessed = false;
			Log.d("CustomWebView url: " + url);
			try {
				try {
					URL webviewUrl = new URL(url);
					URL offerwallUrl = new URL(WebOfferwallWebView.this.offerwallUrl);
					Log.d("WebOfferwallHost: urlHost -> " + webviewUrl.getHost() + "\t offerwallHost -> " + offerwallUrl.getHost());
					// Same host as the offerwall: the page loads in place. A custom scheme such as
					// webview:dismissView makes java.net.URL throw MalformedURLException, which
					// skips this check and goes on to prefix matching.
					if (webviewUrl.getHost().equals(offerwallUrl.getHost())) {
						return urlWasProcessed;
					}
				} catch (MalformedURLException me) {
				}

				for (CustomUrlScheme s : WebOfferwallWebView.this.customUrlSchemes) {
					String scheme = s.getUrlString();
					if (url.regionMatches(true, 0, scheme, 0, scheme.length())) {
						s.doAction(url, view.getContext());
						urlWasProcessed = true;
						return urlWasProcessed;
					}
				}	

				// Any other link, for example one on a different http host, is handed to the
				// market handler instead of being loaded here.
				new ActivityManager().moveToMarket(view.getContext(), url, WebOfferwallWebView.this.actionType);
				urlWasProcessed = true;			

			} catch (Exception e) {
				// If moveToMarket throws, urlWasProcessed is still false, so the WebView loads the
				// URL itself.
				Log.e("WebOfferwallWebView: Exception caught in shouldOverrideUrlLoading", e);
			}

			return urlWasProcessed;
		}
	}

	/**
	 * Each scheme pairs a URL prefix with an action, and the order of setupCustomUrlSchemes
	 * decides which prefix is tried first.
	 */
	private interface CustomUrlScheme {

		String getUrlString();

		void doAction(String url, Context context);

		static class GooglePlayUrl implements CustomUrlScheme {

			private Integer actionType = 0;

			public GooglePlayUrl(Integer actionType){
				this.actionType = actionType;
			}

			@Override
			public void doAction(String marketUrl, Context context) {
				new ActivityManager().moveToMarket(context, marketUrl, this.actionType);
			}

			@Override
			public String getUrlString() {
				return "https://play.google.com/";
			}

		}
		
		static class CloseOfferwall implements CustomUrlScheme {

			@Override
			public void doAction(String url, Context context) {
				Log.w("Should close the WebOFferwall");
				// With no listener set, for example after the activity's onDestroy, the request is
				// only logged.
				if (WebOfferwallWebView.listener != null) {
					WebOfferwallWebView.listener.closeOfferwall();
				}
			}

			@Override
			public String getUrlString() {
				return "webview:dismissView";
			}

		}
		
		static class SendFeedback implements CustomUrlScheme {

			@Override
			public void doAction(String url, Context context) {
				Log.w("Should send Feedback");
				if (WebOfferwallWebView.listener != null) {
					WebOfferwallWebView.listener.sendFeedback();
				}
			}

			@Override
			public String getUrlString() {
				return "webview:sendFeedback";
			}

		}
		
		static class ComplexVideoOffer implements CustomUrlScheme {

			private String urlScheme = "complexvideo://";

			private Integer actionType = 0;

			public ComplexVideoOffer(Integer actionType){
				this.actionType = actionType;
			}

			@Override
			public void doAction(String url, Context context) {
				
				CVOParams params = new CVOParams();	
				
				try {
					String json = url.replace(this.urlScheme, "");
					params = new Gson().fromJson(json, CVOParams.class);
				} catch (Exception e) {
					Log.e("WebOfferwallWebView: Exception caught while deserializing ComplexVideoOffer params", e);
					return;
				}	
				
				if (params == null) {
					Log.e("WebOfferwallWebView: ComplexVideoOffer params must not be null");
					return;
				} else if(!params.isComplete()){
					return;
				}
				
				new ActivityManager().startComplexVideoOfferActivity(context, params.getVideoUrl(), 
						params.getActionUrl(), params.getSelectedCurrencyId(), params.getOfferId(), this.actionType);
			}

			@Override
			public String getUrlString() {
				return urlScheme;
			}

		}
		
		static class Market implements CustomUrlScheme {

			private Integer actionType = 0;

			public Market(Integer actionType){
				this.actionType = actionType;
			}

			@Override
			public void doAction(String marketUrl, Context context) {
				new ActivityManager().moveToMarket(context, marketUrl, this.actionType);
			}

			@Override
			public String getUrlString() {
				return "market://";
			}

		}

		static class MarketUrl implements CustomUrlScheme {

			private Integer actionType = 0;

			public MarketUrl(Integer actionType){
				this.actionType = actionType;
			}

			@Override
			public void doAction(String marketUrl, Context context) {
				new ActivityManager().moveToMarket(context, marketUrl, this.actionType);
			}

			@Override
			public String getUrlString() {
				// The prefix includes the path and the query key, so only details links on this
				// host match here.
				return "http://market.android.com/details?id=";
			}

		}

	}

	private class CustomChromeViewClient extends WebChromeClient{

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			
			if(WebOfferwallWebView.this.onProgressChanged != null){
				// Every progress value, including 0 and 100, is forwarded, and the listener
				// decides whether to show or hide its bar.
				WebOfferwallWebView.this.onProgressChanged.progressChanged(view, newProgress);
			}
		}
		
	}

}
