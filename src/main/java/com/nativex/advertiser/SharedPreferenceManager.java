package com.nativex.advertiser;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored advertiser values: the device id the server gave and the install referrer. The context
 * comes from the first SDK entry point that had one.
 */
public class SharedPreferenceManager {
	private static final String PREFERENCES = "NativeXAdvertiser";
	private static final String W3I_DEVICE_ID = "w3iDeviceId";
	private static final String REFERRER = "referrer";
	/**
	 * Static, so every new SharedPreferenceManager() reads and writes the same file through one
	 * context.
	 */
	private static Context context = null;

	static void setContext(Context ctx) {
		// A null context keeps the previous one.
		if (ctx != null) {
			context = ctx.getApplicationContext();
		}
	}

	/**
	 * @param deviceId the id to keep; null forgets the stored one
	 */
	public void storeW3iDeviceId(String deviceId) {
		store(W3I_DEVICE_ID, deviceId);
	}

	public String getW3iDeviceId() {
		return load(W3I_DEVICE_ID);
	}

	public void storeReferrer(String referrer) {
		store(REFERRER, referrer);
	}

	public String getReferrer() {
		return load(REFERRER);
	}

	private void store(String key, String value) {
		// Without a context the value is dropped and nothing is stored.
		if (context == null) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		// commit writes to disk on the calling thread before it returns.
		editor.commit();
	}

	private String load(String key) {
		if (context == null) {
			// Without a context every key reads as null, as if nothing had been stored.
			return null;
		}
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
	}
}
