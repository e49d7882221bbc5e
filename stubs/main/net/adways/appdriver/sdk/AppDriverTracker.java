/*
 * Stand-in for the AppDriver SDK (net.adways.appdriver.sdk), outside code the project cannot
 * carry. Keeps the site registration and settings, and records each completed action in the
 * log (tag "AppDriver"), as the real tracker would report it to its server.
 * Only the members AppdriverPlugin calls.
 */
package net.adways.appdriver.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppDriverTracker {

	private static final String TAG = "AppDriver";

	static int siteId;
	static String siteKey;
	static int mode = -1;
	static String identifier;
	static boolean testMode;
	static boolean verboseMode;
	static int refreshTime;
	static String refreshUrl;

	public static void setRefresh(int time, String url) {
		refreshTime = time;
		refreshUrl = url;
	}

	public static void setTestMode(boolean on) {
		testMode = on;
	}

	public static void setVerboseMode(boolean on) {
		verboseMode = on;
	}

	public static void requestAppDriver(Context context, int siteId, String siteKey) {
		requestAppDriver(context, siteId, siteKey, -1, null);
	}

	public static void requestAppDriver(Context context, int siteId, String siteKey, int mode, String identifier) {
		AppDriverTracker.siteId = siteId;
		AppDriverTracker.siteKey = siteKey;
		AppDriverTracker.mode = mode;
		AppDriverTracker.identifier = identifier;
		Log.i(TAG, "site " + siteId + " registered" + (testMode ? " (test mode)" : ""));
	}

	public static void actionComplete(Activity activity, String code) {
		if (siteKey == null) {
			Log.w(TAG, "actionComplete " + code + " before requestAppDriver");
			return;
		}
		Log.i(TAG, "actionComplete " + code + " site " + siteId);
	}
}
