/*
 * Stand-in for Google Play in-app billing (the market's billing service behind
 * IMarketBillingService), outside code the project cannot carry. It speaks the service's
 * protocol: sendBillingRequest takes a BILLING_REQUEST bundle and answers RESPONSE_CODE and
 * REQUEST_ID at once; the results come later as the market's broadcasts to the app
 * (RESPONSE_CODE, IN_APP_NOTIFY, PURCHASE_STATE_CHANGED). There is no buy page to show: its
 * PURCHASE_INTENT is handed out as the protocol asks, but the user has already left it without
 * paying (RESULT_USER_CANCELED), so nothing is ever paid and a restore lists no orders.
 * Only a test may set another answer for the next purchase (setPurchaseResponse; RESULT_OK
 * pays). Orders are unsigned: no market key stands behind this stand-in. The host reaches it
 * by binding: Robolectric.setupService(MarketBillingService.class).onBind(intent).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class MarketBillingService extends Service {

	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;

	private static final AtomicLong requestIds = new AtomicLong(1);
	private static final List<JSONObject> orders = new ArrayList<JSONObject>();
	/** Paid orders whose notification the app has not confirmed yet, by notification id. */
	private static final Map<String, JSONObject> unconfirmed = new LinkedHashMap<String, JSONObject>();
	private static int purchaseResponse = RESULT_USER_CANCELED;

	/** For tests only: the answer the next purchase gets; later ones are cancelled again. */
	public static void setPurchaseResponse(int responseCode) {
		purchaseResponse = responseCode;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IMarketBillingService.Stub() {
			@Override
			public Bundle sendBillingRequest(Bundle request) {
				return handle(getApplicationContext(), request);
			}
		};
	}

	static Bundle handle(final Context context, Bundle request) {
		String type = request.getString("BILLING_REQUEST");
		String packageName = request.getString("PACKAGE_NAME", context.getPackageName());
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_OK);
		if ("CHECK_BILLING_SUPPORTED".equals(type)) {
			return response;
		}
		long requestId = requestIds.getAndIncrement();
		response.putLong("REQUEST_ID", requestId);
		List<Intent> broadcasts = new ArrayList<Intent>();
		synchronized (orders) {
			if ("REQUEST_PURCHASE".equals(type)) {
				int answer = purchaseResponse;
				purchaseResponse = RESULT_USER_CANCELED;
				Intent buyPage = new Intent("com.android.vending.billing.BUY_PAGE").setPackage(packageName).putExtra("request_id", requestId);
				// This pending intent only sends a broadcast, while the market's opens its
				// checkout screen.
				response.putParcelable("PURCHASE_INTENT", PendingIntent.getBroadcast(context, (int) requestId, buyPage, PendingIntent.FLAG_IMMUTABLE));
				broadcasts.add(responseCode(packageName, requestId, answer));
				if (answer == RESULT_OK) {
					JSONObject order = order(packageName, request.getString("ITEM_ID"), request.getString("DEVELOPER_PAYLOAD"));
					orders.add(order);
					unconfirmed.put(order.optString("notificationId"), order);
					broadcasts.add(new Intent("com.android.vending.billing.IN_APP_NOTIFY").setPackage(packageName).putExtra("notification_id", order.optString("notificationId")));
				}
			} else if ("GET_PURCHASE_INFORMATION".equals(type)) {
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (String id : notifyIds(request)) {
					if (unconfirmed.containsKey(id)) {
						found.add(unconfirmed.get(id));
					}
				}
				broadcasts.add(responseCode(packageName, requestId, RESULT_OK));
				broadcasts.add(stateChanged(packageName, request.getLong("NONCE"), found));
			} else if ("CONFIRM_NOTIFICATIONS".equals(type)) {
				for (String id : notifyIds(request)) {
					unconfirmed.remove(id);
				}
				broadcasts.add(responseCode(packageName, requestId, RESULT_OK));
			} else if ("RESTORE_TRANSACTIONS".equals(type)) {
				broadcasts.add(responseCode(packageName, requestId, RESULT_OK));
				broadcasts.add(stateChanged(packageName, request.getLong("NONCE"), orders));
			} else {
				response.putInt("RESPONSE_CODE", 5); // RESULT_DEVELOPER_ERROR: unknown request
				return response;
			}
		}
		for (final Intent broadcast : broadcasts) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					context.sendBroadcast(broadcast);
				}
			});
		}
		return response;
	}

	private static String[] notifyIds(Bundle request) {
		String[] ids = request.getStringArray("NOTIFY_IDS");
		return ids == null ? new String[0] : ids;
	}

	private static Intent responseCode(String packageName, long requestId, int code) {
		return new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(packageName).putExtra("request_id", requestId).putExtra("response_code", code);
	}

	private static JSONObject order(String packageName, String productId, String payload) {
		JSONObject order = new JSONObject();
		try {
			order.put("notificationId", UUID.randomUUID().toString());
			order.put("orderId", UUID.randomUUID().toString());
			order.put("packageName", packageName);
			order.put("productId", productId);
			order.put("purchaseTime", System.currentTimeMillis());
			order.put("purchaseState", 0);
			order.put("developerPayload", payload);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return order;
	}

	private static Intent stateChanged(String packageName, long nonce, List<JSONObject> list) {
		JSONObject data = new JSONObject();
		try {
			data.put("nonce", nonce);
			data.put("orders", new JSONArray(list));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		// The signature is empty here, where the market signs this data.
		return new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(packageName).putExtra("inapp_signed_data", data.toString()).putExtra("inapp_signature", "");
	}
}
