/*
 * Offers a takeover only when a base URL is configured and the device is online. loadTakeover
 * reports the load to the request's callback first. It builds the web view and dialog only if that
 * callback asked for the built-in view, and fails the request otherwise. The dismiss callback
 * fires when the dialog closes, not when loading ends.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import galnofen.android.GalnofenException;
import galnofen.android.core.method.MethodHandlerRouter;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.services.DeviceId;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.Logger;

/**
 * Base of the takeover plugins that show a web page: the envars' baseUrl, with {installId} and
 * {androidId} filled in, opens full screen in a web view. Links to galnofen+hmi:// go to the
 * method handlers; other links load in the view. Closing the view dismisses the takeover.
 */
public abstract class WebviewPlugin extends BasePlugin implements TakeoverPlugin {

	private static final Logger log = new Logger(WebviewPlugin.class);

	private static final String KEY_BASE_URL = "baseUrl";

	@Override
	public void init() {
	}

	@Override
	public boolean isAvailable(TakeoverRequest takeoverRequest) {
		// optString reads a missing key as an empty string, so an unset baseUrl makes the plugin
		// unavailable.
		return getEnvars().optString(KEY_BASE_URL).length() > 0 && getGalnofenContext().isOnline();
	}

	@Override
	public void loadTakeover(final TakeoverRequest takeoverRequest) {
		DeviceId deviceId = getGalnofenContext().getDeviceId();
		String androidId = deviceId.getAndroidId();
		// Each id is URI-encoded before substitution, and a null Android id becomes empty; for
		// example, install id a b turns x?i={installId} into x?i=a%20b.
		String url = getEnvars().optString(KEY_BASE_URL)
				.replace("{installId}", Uri.encode(deviceId.getInstallId()))
				.replace("{androidId}", androidId == null ? "" : Uri.encode(androidId));

		// The app may call showBuiltInView() inside this callback, so the flag is read only after
		// it returns.
		takeoverRequest.getCallback().onTakeoverLoad(takeoverRequest.getTakeoverEvent(), takeoverRequest.getTakeoverResponse());
		if (!takeoverRequest.getTakeoverResponse().isShowBuiltInView()) {
			takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), new GalnofenException("Takeover is not shown"));
			return;
		}
		final String webviewId = takeoverRequest.getTakeoverEvent().getEvent();
		Activity activity = takeoverRequest.getTakeoverEvent().getActivity();
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				// Returning true stops the view from loading the link itself, so routeHmi's answer
				// decides each link.
				return MethodHandlerRouter.routeHmi(webviewId, Uri.parse(link), getGalnofenServices().getMethodHandlerRegistry());
			}
		});
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(webView);
		// Any dismissal, including the back button, reaches the callback here.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				takeoverRequest.getCallback().onTakeoverDismiss(takeoverRequest.getTakeoverEvent());
			}
		});
		log.d("%s opens %s", getName(), url);
		webView.loadUrl(url);
		dialog.show();
	}
}
