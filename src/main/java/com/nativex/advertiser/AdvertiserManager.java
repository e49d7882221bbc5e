/*
 * Holds one process-wide AdvertiserSDK and forwards app-run and action events to it. Each
 * forwarding call copies the volatile field to a local first, so a release on another thread
 * cannot null it between the check and the call.
 */
package com.nativex.advertiser;

import android.app.Activity;

import com.nativex.common.Log;

/**
 * Static entry of the advertiser SDK; the calls may come from any thread.
 */
public class AdvertiserManager {
	private static volatile AdvertiserSDK advertiser = null;

	public static void initialize(Activity activity, boolean debug) {
		initialize(activity, debug, null);
	}

	public static void initialize(Activity activity, boolean debug, AdvertiserListener listener) {
		// A second initialize replaces the instance, so its listener and debug choice win.
		advertiser = new AdvertiserSDK(activity, debug, listener);
	}

	public static void appWasRun(int appId) {
		AdvertiserSDK sdk = advertiser;
		if (sdk == null) {
			Log.w("AdvertiserManager: appWasRun called before initialize.");
			return;
		}
		sdk.appWasRun(appId);
	}

	public static void actionTaken(int actionId) {
		AdvertiserSDK sdk = advertiser;
		if (sdk == null) {
			Log.w("AdvertiserManager: actionTaken called before initialize.");
			return;
		}
		sdk.actionTaken(actionId);
	}

	public static void release() {
		advertiser = null;
	}
}
