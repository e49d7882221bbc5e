/*
 * Stores one interstitial's URL and HTML in a private preferences file; storing again overwrites
 * both, and clearing removes both.
 */
package com.nativex.monetization.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps a downloaded interstitial until it is shown.
 */
public class SharedPreferenceManager {
	private static final String PREFERENCES = "NativeXMonetization";
	private static final String INTERSTITIAL_URL = "interstitialUrl";
	private static final String INTERSTITIAL_BODY = "interstitialBody";
	private final SharedPreferences preferences;

	public SharedPreferenceManager() {
		// Uses the context saved by MonetizationSharedDataManager.initialize, which must have run
		// first.
		this(MonetizationSharedDataManager.getContext());
	}

	public SharedPreferenceManager(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public void storeInterstitial(String url, String html) {
		// Both keys go in one commit, which writes synchronously, so the URL and the body are
		// saved together.
		preferences.edit().putString(INTERSTITIAL_URL, url).putString(INTERSTITIAL_BODY, html).commit();
	}

	public String loadInterstitialUrl() {
		// Null when nothing is stored or after clearInterstitialData.
		return preferences.getString(INTERSTITIAL_URL, null);
	}

	public String loadInterstitialBody() {
		return preferences.getString(INTERSTITIAL_BODY, null);
	}

	public void clearInterstitialData() {
		preferences.edit().remove(INTERSTITIAL_URL).remove(INTERSTITIAL_BODY).commit();
	}
}
