/*
 * Sends the advertiser's app-run and action events to the server as JSON POSTs and tells an
 * optional listener how each ended. Both events go through send, which joins the id with the
 * cached Device, the stored install referrer and the current advertiser session. A successful
 * answer may carry a new session id, which later requests then carry.
 */
package com.nativex.advertiser;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nativex.common.JsonRequest;
import com.nativex.common.Log;
import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.common.ServerConfig;

/**
 * Reports the advertiser's events (the app was run, an action was taken) to the server.
 */
public class AdvertiserSDK {
	public static final String APP_WAS_RUN = "PublicServices/AdvertiserTrackingApiRestV1.svc/AppWasRun";
	public static final String ACTION_TAKEN = "PublicServices/AdvertiserTrackingApiRestV1.svc/ActionTaken";

	private final Context context;
	private final AdvertiserListener listener;

	public AdvertiserSDK(Context context) {
		this(context, false, null);
	}

	public AdvertiserSDK(Context context, boolean debug, AdvertiserListener listener) {
		// The application context is kept rather than the Activity that AdvertiserManager passes
		// in.
		this.context = context.getApplicationContext();
		this.listener = listener;
		if (debug) {
			Log.enableLogging(true);
		}
		// Called here so the device cache and the preference context exist before the first send.
		DeviceManager.getDeviceInstance(this.context);
	}

	public void appWasRun(int appId) {
		send(APP_WAS_RUN, "appId", appId);
	}

	public void actionTaken(int actionId) {
		send(ACTION_TAKEN, "actionId", actionId);
	}

	private void send(String path, String idName, int id) {
		JsonObject data = new JsonObject();
		data.addProperty(idName, id);
		data.add("device", new Gson().toJsonTree(DeviceManager.getDeviceInstance(context)));
		data.addProperty("referrer", new SharedPreferenceManager().getReferrer());
		data.addProperty("advertiserSessionId", AdvertiserSessionManager.getAdvertiserSession());
		// The request type only labels log lines: the name "appId" picks AppWasRun and any other
		// name picks ActionTaken.
		new JsonRequest(ServerConfig.applyConfiguration(path), idName.equals("appId") ? "AppWasRun" : "ActionTaken", data)
				.executeAsync(new Request.OnResponseListener() {
					@Override
					public void onResponse(Response response) {
						boolean success = false;
						try {
							if (response != null && response.isSuccessful()) {
								JsonObject answer = JsonParser.parseString(response.getResponse()).getAsJsonObject();
								// A missing or empty violations array counts as success: []
								// passes, and one entry fails.
								success = !answer.has("violations") || answer.getAsJsonArray("violations").size() == 0;
								if (success && answer.has("sessionId")) {
									AdvertiserSessionManager.setAdvertiserSession(answer.get("sessionId").getAsString());
								}
							}
						} catch (Exception e) {
							Log.e("AdvertiserSDK: unreadable answer", e);
						}
						if (listener != null) {
							listener.onActionComplete(success);
						}
					}
				});
	}
}
