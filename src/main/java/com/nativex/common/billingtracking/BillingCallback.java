/*
 * Builds a purchase-tracking body from the store's purchase fields and sends it as an asynchronous
 * JSON POST. Gson turns a BillingInputs into a JSON object, and the stored device id is added
 * beside it. The outcome is only logged on the UI thread, and callers get no result.
 */
package com.nativex.common.billingtracking;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nativex.advertiser.DeviceManager;
import com.nativex.common.JsonRequest;
import com.nativex.common.Log;
import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.common.ServerConfig;

/**
 * Reports in-app purchases to the server.
 */
public class BillingCallback {
	public static final String TRACK_PURCHASE = "PublicServices/AdvertiserTrackingApiRestV1.svc/InAppPurchase/Track";

	/**
	 * @param purchaseTime the time of the purchase as "/Date(milliseconds)/"
	 */
	public static void trackPurchase(String storeProductId, String storeTransactionId, String purchaseTime, float costPerItem,
			String currencyLocale, int quantity, String productTitle) {
		BillingInputs inputs = new BillingInputs();
		inputs.setStoreProductId(storeProductId);
		inputs.setStoreTransactionId(storeTransactionId);
		inputs.setStoreTransactionTimeUTC(purchaseTime);
		inputs.setCostPerItem(costPerItem);
		inputs.setCurrencyLocale(currencyLocale);
		inputs.setQuantity(quantity);
		inputs.setProductTitle(productTitle);
		// The field names of BillingInputs become the JSON keys, so renaming a field changes what
		// the server receives.
		JsonObject data = new Gson().toJsonTree(inputs).getAsJsonObject();
		data.addProperty("deviceId", DeviceManager.getDeviceId());
		new JsonRequest(ServerConfig.applyConfiguration(TRACK_PURCHASE), "TrackPurchase", data).executeAsync(new Request.OnResponseListener() {
			@Override
			public void onResponse(Response response) {
				// A null response means the request got no answer. Both that and any status of 400
				// or more are logged as failures.
				if (response != null && response.isSuccessful()) {
					Log.i("BillingCallback: purchase tracked.");
				} else {
					Log.e("BillingCallback: purchase tracking failed.");
				}
			}
		});
	}
}
