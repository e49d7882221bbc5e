package com.nativex.common;

/**
 * Log of the NativeX SDK: one-argument calls under one tag. Debug and info lines are written only
 * while logging is enabled; warnings and errors always.
 */
public class Log {
	private static final String TAG = "NativeX";
	private static boolean enabled = false;

	/**
	 * One switch for the whole process, shared by both SDKs.
	 */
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

	/**
	 * Ignores enabled, so before-initialize warnings always show.
	 */
	public static void w(String msg) {
		android.util.Log.w(TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable e) {
		android.util.Log.e(TAG, msg, e);
	}
}
