/*
 * Stand-in for the HockeyApp SDK (net.hockeyapp.android), outside code the project cannot carry.
 * loadFromContext sets FILES_PATH to the app's files directory, where crash reports are kept
 * (HockeyappPlugin appends "/hockeyapp"). Only the members HockeyappPlugin uses.
 */
package net.hockeyapp.android;

import android.content.Context;

public class Constants {
	public static String FILES_PATH = null;

	public static void loadFromContext(Context context) {
		// Only FILES_PATH is set here, while HockeyApp's loadFromContext also fills in the app
		// version, package and device fields.
		FILES_PATH = context.getFilesDir().getAbsolutePath();
	}
}
