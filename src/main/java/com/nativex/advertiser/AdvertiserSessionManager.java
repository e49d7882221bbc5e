package com.nativex.advertiser;

/**
 * Holds the advertiser session the server gives with its answer to AppWasRun.
 */
public class AdvertiserSessionManager {
	/**
	 * Null until a successful answer carries a sessionId; every request sends it as
	 * advertiserSessionId.
	 */
	private static String advertiserSession = null;

	public static String getAdvertiserSession() {
		return advertiserSession;
	}

	static void setAdvertiserSession(String session) {
		advertiserSession = session;
	}
}
