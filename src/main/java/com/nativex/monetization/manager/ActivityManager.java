package com.nativex.monetization.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.nativex.common.Log;
import com.nativex.monetization.activities.ComplexVideoActivity;
import com.nativex.monetization.activities.OfferDescriptionActivity;
import com.nativex.monetization.activities.OfferHistoryActivity;
import com.nativex.monetization.activities.OfferwallActivity;
import com.nativex.monetization.business.OfferBasic;

/**
 * Starts the SDK's screens, and the market or browser for an offer's link.
 */
public class ActivityManager {
	public static final String EXTRA_ACTION_TYPE = "actionType";
	public static final String EXTRA_OFFER = "offer";
	public static final String EXTRA_VIDEO_URL = "videoUrl";
	public static final String EXTRA_ACTION_URL = "actionUrl";
	public static final String EXTRA_SELECTED_CURRENCY_ID = "selectedCurrencyId";
	public static final String EXTRA_OFFER_ID = "offerId";

	/**
	 * Opens the link in the market or the browser, which leaves the app; a completion still
	 * waiting for this action type is dropped.
	 */
	public void moveToMarket(Context context, String url, Integer actionType) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			if (actionType != null) {
				SDKResultManager.cancelCallback(actionType);
			}
			// This runs even when actionType is null, so leaving the app is always reported.
			SDKResultManager.userLeavesApp(actionType);
		} catch (Exception e) {
			Log.e("ActivityManager: could not open " + url, e);
			SDKResultManager.actionFailed(actionType);
		}
	}

	public void startOfferwallActivity(Context context) {
		start(context, new Intent(context, OfferwallActivity.class));
	}

	public void startHistoryActivity(Context context) {
		start(context, new Intent(context, OfferHistoryActivity.class));
	}

	/**
	 * Shows the offer's full conversion message before the user takes it.
	 */
	public void startOfferDescriptionActivity(Context context, OfferBasic offer, Integer actionType) {
		Intent intent = new Intent(context, OfferDescriptionActivity.class);
		// The offer travels as JSON text, so the receiving screen must parse it back as the same
		// type.
		intent.putExtra(EXTRA_OFFER, new Gson().toJson(offer));
		intent.putExtra(EXTRA_ACTION_TYPE, actionType);
		start(context, intent);
	}

	/**
	 * Plays the offer's video; when it ends, the action URL is told and the offer's CTA offers
	 * are shown.
	 */
	public void startComplexVideoOfferActivity(Context context, String videoUrl, String actionUrl, String selectedCurrencyId, long offerId, Integer actionType) {
		Intent intent = new Intent(context, ComplexVideoActivity.class);
		intent.putExtra(EXTRA_VIDEO_URL, videoUrl);
		intent.putExtra(EXTRA_ACTION_URL, actionUrl);
		intent.putExtra(EXTRA_SELECTED_CURRENCY_ID, selectedCurrencyId);
		// offerId is stored as a long, so it must be read back with getLongExtra; getIntExtra
		// would return its default.
		intent.putExtra(EXTRA_OFFER_ID, offerId);
		intent.putExtra(EXTRA_ACTION_TYPE, actionType);
		start(context, intent);
	}

	/**
	 * Every screen starts in a new task, so a context that is not an activity can start it too.
	 */
	private static void start(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
