/*
 * Keeps static state that the SDK's parts read and write. initialize stores the context and
 * inputs, the setters hold the latest balances, featured offer and history, and the chosen theme
 * is kept here so checkTheme can hand it back to ThemeManager after a screen clears it.
 */
package com.nativex.monetization.manager;

import android.content.Context;

import com.nativex.monetization.ApplicationInputs;
import com.nativex.monetization.business.DeviceHistoryResponseData;
import com.nativex.monetization.business.GetDeviceBalanceResponseData;
import com.nativex.monetization.business.OfferFull;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.OnSDKResult;
import com.nativex.monetization.theme.OriginalTheme;
import com.nativex.monetization.theme.Theme;
import com.nativex.monetization.theme.ThemeManager;

/**
 * State of the monetization SDK shared by its parts: the app's context and inputs, the result
 * listener, and what was downloaded to be shown later.
 */
public class MonetizationSharedDataManager {
	private static Context context = null;
	private static ApplicationInputs applicationInputs = null;
	private static OnSDKResult onSDKResultListener = null;
	private static GetDeviceBalanceResponseData cachedBalances = null;
	private static OfferFull featuredOffer = null;
	private static DeviceHistoryResponseData history = null;
	private static Theme theme = null;

	public static void initialize(Context ctx, ApplicationInputs inputs) {
		// The application context is kept rather than the one passed in, so this static field
		// holds no activity; ctx must not be null.
		context = ctx.getApplicationContext();
		applicationInputs = inputs;
	}

	public static Context getContext() {
		return context;
	}

	public static ApplicationInputs getApplicationInputs() {
		return applicationInputs;
	}

	public static void setOnSDKResultListener(OnSDKResult listener) {
		onSDKResultListener = listener;
	}

	public static void fireOnSDKResult(SDKResult result, Integer actionType) {
		// Read once into a local, so a listener cleared by release between the check and the call
		// is never called through a null field.
		OnSDKResult listener = onSDKResultListener;
		if (listener != null) {
			listener.onResult(result, actionType);
		}
	}

	public static GetDeviceBalanceResponseData getCachedBalances() {
		return cachedBalances;
	}

	public static void setCachedBalances(GetDeviceBalanceResponseData balances) {
		cachedBalances = balances;
	}

	public static OfferFull getFeaturedOffer() {
		return featuredOffer;
	}

	public static void setFeaturedOffer(OfferFull offer) {
		featuredOffer = offer;
	}

	public static DeviceHistoryResponseData getHistory() {
		return history;
	}

	public static void setHistory(DeviceHistoryResponseData offerHistory) {
		history = offerHistory;
	}

	/**
	 * The theme chosen with MonetizationManager.setTheme, the original one until then.
	 */
	public static void setTheme(Theme chosen) {
		theme = chosen;
		// Also set in ThemeManager at once, so screens built after this call use it without
		// waiting for checkTheme.
		ThemeManager.setTheme(chosen);
	}

	/**
	 * Puts the chosen theme back in ThemeManager when a screen let go of it.
	 */
	public static void checkTheme() {
		if (!ThemeManager.hasTheme()) {
			// Only fills an empty ThemeManager and leaves a theme already there alone; with none
			// chosen, each run builds a fresh OriginalTheme.
			ThemeManager.setTheme(theme != null ? theme : new OriginalTheme());
		}
	}

	public static void release() {
		// Context and the chosen theme are left as they are, so checkTheme still restores the
		// theme after release.
		applicationInputs = null;
		onSDKResultListener = null;
		cachedBalances = null;
		featuredOffer = null;
		history = null;
	}
}
