package com.nativex.common;

public class ServerConfig {
	/**
	 * Base address of the ad server, ending in "/". Not final: a test build may point it at
	 * another server.
	 */
	private static String serverUrl = "http://api.adservice.example/";

	/**
	 * relativeUrl must not start with "/", or the address gets a double slash after the base.
	 */
	public static String applyConfiguration(String relativeUrl) {
		return serverUrl + relativeUrl;
	}
}
