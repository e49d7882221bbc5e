package com.nativex.advertiser;

import android.content.Context;

/**
 * Keeps this device's identifiers and the device id the server gave.
 */
public class DeviceManager {
	/**
	 * Cache of the stored id; while null, the next getDeviceId reads the preferences again.
	 */
	private static String deviceId = null;
	private static Device device = null;

	public static synchronized Device getDeviceInstance(Context context) {
		// Set on every call, so the preferences get a context even when the device already exists.
		SharedPreferenceManager.setContext(context);
		if (device == null) {
			device = new Device(context);
			// Reads through the context set above; without a context the id comes back null.
			device.setDeviceId(getDeviceId());
		}
		return device;
	}

	public static synchronized void release() {
		// deviceId stays cached, and the next getDeviceInstance builds a new Device with it.
		device = null;
	}

	/**
	 * Takes the stored device id again, after it was changed in the preferences.
	 */
	public static synchronized void updateDeviceId() {
		deviceId = new SharedPreferenceManager().getW3iDeviceId();
		if (device != null) {
			device.setDeviceId(deviceId);
		}
	}

	public static synchronized String getDeviceId() {
		if (deviceId == null) {
			deviceId = new SharedPreferenceManager().getW3iDeviceId();
		}
		return deviceId;
	}

	/**
	 * Keeps the device id the server gave to this device.
	 */
	public static synchronized void setDeviceId(String id) {
		new SharedPreferenceManager().storeW3iDeviceId(id);
		// Rereads the stored value instead of keeping id, so a store dropped for lack of a context
		// leaves the cache matching the preferences.
		updateDeviceId();
	}
}
