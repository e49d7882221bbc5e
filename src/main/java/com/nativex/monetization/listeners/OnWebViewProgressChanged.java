/*
 * Passes the web view together with its new progress value.
 */
package com.nativex.monetization.listeners;

import android.webkit.WebView;

public interface OnWebViewProgressChanged {
	void progressChanged(WebView view, int newProgress);
}
