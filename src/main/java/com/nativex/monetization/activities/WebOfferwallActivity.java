/*
 * Shows the web offerwall full-screen. onCreate builds a RelativeLayout with the
 * WebOfferwallWebView filling it and a thin horizontal progress bar pinned to its top, then passes
 * the view its action type, URL and listeners. A static flag lets only one instance build its
 * views, and any later launch finishes at once. The page itself loads from onResume through the
 * web view. A session is created on resume and ended on pause, and onDestroy tears the view down,
 * reports the action complete and clears the open flag.
 */
package com.nativex.monetization.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nativex.monetization.custom.views.WebOfferwallWebView;
import com.nativex.monetization.interfaces.OnWebOfferwallEvent;
import com.nativex.monetization.listeners.OnWebViewProgressChanged;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.theme.ThemeManager;
import com.nativex.monetization.util.SupportMailData;

public class WebOfferwallActivity extends Activity {

	public static final String EXTRA_ACTION_TYPE = "actionType";
	public static final int LAYOUT_WEBVIEW_ID = 344324;
	public static final int PROGRESS_BAR_HEIGHT = 7;

	/**
	 * Static, so it spans instances. The first instance sets it in onCreate, and only an instance
	 * that built a web view clears it in onDestroy, so a duplicate that finished early does not
	 * release it.
	 */
	private static boolean instantiated = false;
	private WebOfferwallWebView webView;
	private RelativeLayout layout;
	private ProgressBar progressBar;
	private int actionType = 0;
	private String url;

	/**
	 * Receives the close and feedback requests that URL schemes in the web view route here.
	 * Closing only finishes the activity, which leads into the onDestroy cleanup.
	 */
	private OnWebOfferwallEvent onOfferwallCloseListener = new OnWebOfferwallEvent() {

		@Override
		public void closeOfferwall() {
			WebOfferwallActivity.this.finish();
		}

		@Override
		public void sendFeedback() {
			new SupportMailData().sendEmail(WebOfferwallActivity.this);
		}
	};
	
	private OnWebViewProgressChanged onProgressChanged = new OnWebViewProgressChanged() {
		
		@Override
		public void progressChanged(WebView view, int newProgress) {
			// Example: 0 or 100 resets the bar to 0 and hides it, while 40 shows it at 40 out of
			// its max of 100.
			if(newProgress > 0 && newProgress < 100){
				if(progressBar!=null){
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}else{
				if(progressBar!=null){
					progressBar.setProgress(0);
					progressBar.setVisibility(View.GONE);
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SDKResultManager.setWebOfferwallOpen(true);
		super.onCreate(savedInstanceState);

		// Defaults to 0 when the intent carries no action type. The same value goes to the web
		// view and is reported again in onDestroy.
		actionType = getIntent().getIntExtra(EXTRA_ACTION_TYPE, 0);
		SDKResultManager.cancelCallback(actionType);
		DensityManager.getDeviceScreenSize(this);
		MonetizationSharedDataManager.checkTheme();

		//If the offerwall activity has already been instantiated, don't create a new one
		if( instantiated ){
			finish();

		} else{

			instantiated = true;

			url = getIntent().getStringExtra("WebOfferwallUrl");

			layout = new RelativeLayout(this);

			webView = new WebOfferwallWebView(this);
			webView.setActionType(actionType);

			// The horizontal style is what makes setProgress draw a determinate bar rather than a
			// spinner.
			progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);

			progressBar.setMax(100);
			
			webView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			webView.setId(LAYOUT_WEBVIEW_ID);
			webView.setBackgroundColor(Color.WHITE);

			// The height is PROGRESS_BAR_HEIGHT raw pixels. ALIGN_TOP needs the web view's id to
			// be set already, and it keeps the bar over the page's top edge.
			RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, PROGRESS_BAR_HEIGHT);
			pbParams.addRule(RelativeLayout.ALIGN_TOP, LAYOUT_WEBVIEW_ID);
			progressBar.setLayoutParams(pbParams);

			layout.addView(webView);			
			// Added after the web view so it is drawn on top of it.
			layout.addView(progressBar);

			LayoutParams params = new WindowManager.LayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
			setContentView(layout, params);

			webView.setOnProgressChangedListener(onProgressChanged);
			
			// Only stores the URL; the page loads when onResume calls onActivityResume, which
			// follows onCreate.
			webView.setOfferwallUrl(url);

			webView.setOnCloseOfferwall(onOfferwallCloseListener);
		} 

	}

	@Override
	public void onBackPressed() {
		// The web view's canGoBack may itself step back through history or reload the offerwall
		// and then return true. The activity finishes only when it returns false, for example on
		// the main offerwall page or with empty history.
		if (webView.canGoBack() == false) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResume reloads the main offerwall URL, so coming back from another activity
		// starts again from that page.
		SessionManager.createSession();
		if(webView!=null){
			webView.onActivityResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();		
		SessionManager.endSession();
	}
	
	@Override
	protected void onDestroy() {
		if (webView == null) {
			// A duplicate launch finished in onCreate; the open offerwall keeps the shared state.
			super.onDestroy();
			return;
		}
		// Reached only by the instance that owns the views, so a later launch can build a new
		// offerwall.
		instantiated = false;
		if(webView!=null){
			// The close listener is held statically by the web view class, so clearing it drops
			// that reference to this finished activity.
			webView.setOnCloseOfferwall(null);
			webView.destroy();
			webView = null;
		}
		if(layout!=null){
			layout.removeAllViews();
			layout = null;
		}
		// Reports completion for the action type read in onCreate, then creates a session again,
		// since onPause ended the previous one.
		SDKResultManager.actionCompleteStandardDelay(actionType, true);
		SessionManager.createSession();
		super.onDestroy();
		SDKResultManager.setWebOfferwallOpen(false);
		ThemeManager.reset();
	}

}
