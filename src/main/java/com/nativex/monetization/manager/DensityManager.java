/*
 * Stateless static helpers that read the context's display metrics and configuration. getDIP
 * scales a dip value by the screen density and truncates toward zero; getDeviceScreenSize maps the
 * configuration's size class to a SCREEN_SIZE and pairs it with the pixel width and height.
 */
package com.nativex.monetization.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.nativex.monetization.ui.DeviceScreenSize;

/**
 * Converts density-independent sizes and reads the screen's size class.
 */
public class DensityManager {

	public static int getDIP(Context context, float dip) {
		// E.g. 8 dip at density 1.5 gives 12.0, while 5 dip at 1.5 gives 7.5, which the cast
		// truncates to 7.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	/**
	 * Measures the screen; DeviceScreenSize.getDeviceScreenSize() answers with it afterwards.
	 */
	public static DeviceScreenSize getDeviceScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		DeviceScreenSize.SCREEN_SIZE size;
		switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			size = DeviceScreenSize.SCREEN_SIZE.SMALL;
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			size = DeviceScreenSize.SCREEN_SIZE.LARGE;
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			size = DeviceScreenSize.SCREEN_SIZE.XLARGE;
			break;
		// Normal and undefined size classes both end up here.
		default:
			size = DeviceScreenSize.SCREEN_SIZE.NORMAL;
			break;
		}
		return new DeviceScreenSize(size, metrics.widthPixels, metrics.heightPixels);
	}
}
