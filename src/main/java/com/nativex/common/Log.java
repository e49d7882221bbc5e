package com.nativex.common;

/**
 * Log of the NativeX SDK: one-argument calls under one tag, written only while logging is
 * enabled.
 */
public class Log {
	private static final String TAG = "NativeX";
	private static boolean enabled = false;

	public static void enableLogging(boolean enable) {
		enabled = enable;
	}

	public static void d(String msg) {
		if (enabled) {
			android.util.Log.d(TAG, msg);
		}
	}

	public static void i(String msg) {
		if (enabled) {
			android.util.Log.i(TAG, msg);
		}
	}

	public static void w(String msg) {
		if (enabled) {
			android.util.Log.w(TAG, msg);
		}
	}

	public static void e(String msg) {
		if (enabled) {
			android.util.Log.e(TAG, msg);
		}
	}

	public static void e(String msg, Throwable e) {
		if (enabled) {
			android.util.Log.e(TAG, msg, e);
		}
	}
}
