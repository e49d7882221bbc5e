/*
 * Three outcome constants plus integer action-type codes, and a static map, filled once when the
 * class loads, that names each code. valueOf(int) turns an ordinal back into a constant, and
 * getActionName reads the map.
 */
package com.nativex.monetization.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Results the SDK reports to OnSDKResult, each with the action type of the feature that ended.
 */
public enum SDKResult {
	ACTION_COMPLETE, LEAVING_APPLICATION, ACTION_FAILED;

	public static final int ACTION_TYPE_DEFAULT = 0;
	public static final int ACTION_TYPE_OFFERWALL = 1;
	public static final int ACTION_TYPE_WEB_OFFERWALL = 2;
	public static final int ACTION_TYPE_FEATURED_OFFER = 3;
	public static final int ACTION_TYPE_FEATURED_OFFER_BANNER = 4;
	public static final int ACTION_TYPE_NON_REWARD_OFFERWALL = 5;
	public static final int ACTION_TYPE_INTERSTITIAL = 6;
	public static final int ACTION_TYPE_BANNER = 7;
	/**
	 * Codes 8 to 11 are not defined, so getActionName gives Unknown for them.
	 */
	public static final int ACTION_TYPE_CACHED_FEATURED_OFFER = 12;

	private static final Map<Integer, String> actionNames = new HashMap<Integer, String>();
	static {
		actionNames.put(ACTION_TYPE_DEFAULT, "Default");
		actionNames.put(ACTION_TYPE_OFFERWALL, "Offerwall");
		actionNames.put(ACTION_TYPE_WEB_OFFERWALL, "Web Offerwall");
		actionNames.put(ACTION_TYPE_FEATURED_OFFER, "Featured Offer");
		actionNames.put(ACTION_TYPE_FEATURED_OFFER_BANNER, "Featured Offer Banner");
		actionNames.put(ACTION_TYPE_NON_REWARD_OFFERWALL, "Non-reward Offerwall");
		actionNames.put(ACTION_TYPE_INTERSTITIAL, "Interstitial");
		actionNames.put(ACTION_TYPE_BANNER, "Banner");
		actionNames.put(ACTION_TYPE_CACHED_FEATURED_OFFER, "Cached Featured Offer");
	}

	public static SDKResult valueOf(int ordinal) {
		// Indexes values() directly: 0 is ACTION_COMPLETE and 2 is ACTION_FAILED, and anything
		// outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return values()[ordinal];
	}

	public static String getActionName(Integer actionType) {
		String name = actionType == null ? null : actionNames.get(actionType);
		// A null type and an unmapped one both give Unknown.
		return name == null ? "Unknown" : name;
	}
}
