/*
 * Stand-in for the AdColony SDK (com.jirbo.adcolony), outside code the project cannot carry.
 * Keeps what configure() is given: the app id and the zones it names; a configured zone has
 * videos ready. Only the members AdcolonyPlugin calls.
 */
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdColony {

	static String appId;
	static String deviceId;
	static final Set<String> zones = new HashSet<String>();
	static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();
	static Activity activity;
	static boolean tablet;

	public static boolean isConfigured() {
		return appId != null;
	}

	public static void setDeviceID(String id) {
		deviceId = id;
	}

	/** ids[0] is the app id, the rest are its zone ids. */
	public static void configure(Activity activity, String clientOptions, String[] ids) {
		AdColony.activity = activity;
		appId = ids[0];
		for (int i = 1; i < ids.length; i++) {
			if (ids[i] != null && ids[i].length() > 0) {
				zones.add(ids[i]);
			}
		}
		tablet = activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static boolean isTablet() {
		return tablet;
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		v4vcListeners.add(listener);
	}

	public static void resume(Activity activity) {
		AdColony.activity = activity;
	}

	public static void pause() {
		activity = null;
	}
}
