/*
 * Request data asking for a featured offer for one ad unit, named by a string.
 */
package com.nativex.monetization.business;

/**
 * adUnitId: "Dialog", "Banner" or "NonReward".
 */
public class GetFeaturedOfferRequestData extends RequestData {
	private String adUnitId;

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}
}
