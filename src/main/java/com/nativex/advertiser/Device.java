/*
 * Gathers this device's identifiers once, at construction, from Build, secure settings, telephony
 * and Wi-Fi, so that Gson can serialize them as the device field of advertiser requests.
 * DeviceManager sets the server-given deviceId afterwards, and the code shown here writes
 * ipAddress only through its setter.
 */
package com.nativex.advertiser;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.nativex.common.Log;

/**
 * The identifiers of this device that the requests carry; deviceId is the id the server gave.
 */
public class Device {
	private String androidDeviceID;
	private String androidID;
	private String androidSerialNumber;
	private String macWlan;
	private String deviceId;
	private String osVersion;
	private String deviceName;
	private String ipAddress;

	@SuppressWarnings("deprecation")
	Device(Context context) {
		osVersion = Build.VERSION.RELEASE;
		deviceName = Build.MODEL;
		androidSerialNumber = Build.SERIAL;
		// Both lookups share one try, so if the ANDROID_ID read throws, the telephony id is
		// skipped too. A field whose lookup fails stays null.
		try {
			androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			androidDeviceID = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			Log.w("Device: the telephony device id is not available");
		}
		// The Wi-Fi manager comes from the application context. Any failure here, including a null
		// manager, leaves macWlan null.
		try {
			macWlan = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			Log.w("Device: the MAC address is not available");
		}
	}

	public String getAndroidDeviceID() {
		return androidDeviceID;
	}

	public void setAndroidDeviceID(String androidDeviceID) {
		this.androidDeviceID = androidDeviceID;
	}

	public String getAndroidID() {
		return androidID;
	}

	public void setAndroidID(String androidID) {
		this.androidID = androidID;
	}

	public String getAndroidSerialNumber() {
		return androidSerialNumber;
	}

	public void setAndroidSerialNumber(String androidSerialNumber) {
		this.androidSerialNumber = androidSerialNumber;
	}

	public String getMacWlan() {
		return macWlan;
	}

	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * Package-private, so only code in this package, such as DeviceManager, sets the server-given
	 * id.
	 */
	void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
}
