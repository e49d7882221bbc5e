/*
 * Stand-in for the BugSense SDK (com.bugsense.trace), outside code the project cannot carry.
 * Starts a session for an API key (it sets G.FILES_PATH to the app's files directory) and keeps
 * the logcat settings a crash report would carry; nothing is sent anywhere.
 * Only the members BugsensePlugin calls.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {

	private static final String TAG = "BugSense";

	static String apiKey;
	static long sessionStart;
	static boolean logging;
	static int logLines;
	static String logFilter;

	/**
	 * No uncaught-exception handler is installed here, unlike the BugSense SDK.
	 */
	public static void initAndStartSession(Context context, String key) {
		apiKey = key;
		G.FILES_PATH = context.getFilesDir().getAbsolutePath();
		sessionStart = System.currentTimeMillis();
		Log.i(TAG, "session started for " + context.getPackageName());
	}

	public static void setLogging(boolean enabled) {
		logging = enabled;
	}

	public static void setLogging(int lines) {
		setLogging(lines, null);
	}

	public static void setLogging(String filter) {
		setLogging(0, filter);
	}

	public static void setLogging(int lines, String filter) {
		logging = true;
		logLines = lines;
		logFilter = filter;
	}
}
