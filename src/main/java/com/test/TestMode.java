/*
 * Selects the host URL, app id and device id for one of three environments; the static block
 * copies the matching set into URL_HOST, APP_ID and DEVICE_ID.
 */
package com.test;

public class TestMode {
	private enum MODE {
		PROD, BETA, DEV
	}

	public static MODE mode 			= MODE.DEV;

	public static String DEVICE_ID 		= null;
	public static String VERSION 		= null;
	public static String URL_HOST_BETA 	= "http://beta.api.sdk.example/";
	public static String URL_HOST_DEV 	= "http://api.dev.sdk.example/";
	public static String URL_HOST_PROD 	= "http://api.sdk.example/";
	
	public static int APP_ID_BETA 		= 0;
	public static int APP_ID_DEV 		= 0;
	public static int APP_ID_PROD 		= 0;
	
	public static String DEVICE_ID_BETA 	= "DEVICE_ID_PLACEHOLDER";
	public static String DEVICE_ID_DEV 		= "DEVICE_ID_PLACEHOLDER";
	public static String DEVICE_ID_PROD 	= null;

	
	public static String URL_HOST;
	public static int APP_ID;

	static {
		// Runs once when the class is first loaded, so changing mode afterwards does not update
		// the chosen values; with mode set to DEV, the dev host, app id and device id are used.
		switch (mode) {
		case PROD:
			URL_HOST = URL_HOST_PROD;
			APP_ID = APP_ID_PROD;
			DEVICE_ID = DEVICE_ID_PROD;
			break;

		case BETA:
			URL_HOST = URL_HOST_BETA;
			APP_ID = APP_ID_BETA;
			DEVICE_ID = DEVICE_ID_BETA;
			break;

		case DEV:
			URL_HOST = URL_HOST_DEV;
			APP_ID = APP_ID_DEV;
			DEVICE_ID = DEVICE_ID_DEV;
			break;

		default:
			break;
		}
	}
}
