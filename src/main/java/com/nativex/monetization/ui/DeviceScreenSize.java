package com.nativex.monetization.ui;

/**
 * The size class of the device's screen and its size in pixels; the last one measured is kept
 * for the views that lay themselves out by it.
 */
public class DeviceScreenSize {
	public enum SCREEN_SIZE {
		SMALL, NORMAL, LARGE, XLARGE
	}

	private static SCREEN_SIZE deviceScreenSize = SCREEN_SIZE.NORMAL;
	private final SCREEN_SIZE size;
	private final int width;
	private final int height;

	public DeviceScreenSize(SCREEN_SIZE size, int width, int height) {
		this.size = size;
		this.width = width;
		this.height = height;
		// Each new instance replaces the shared size. It is NORMAL until the first one is built.
		deviceScreenSize = size;
	}

	public static SCREEN_SIZE getDeviceScreenSize() {
		return deviceScreenSize;
	}

	public SCREEN_SIZE getScreenSize() {
		return size;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
