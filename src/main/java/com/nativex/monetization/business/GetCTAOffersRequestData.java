/*
 * Request data naming, by its ID, the offer whose call-to-action offers are wanted.
 */
package com.nativex.monetization.business;

public class GetCTAOffersRequestData extends RequestData {
	private long parentOfferId;

	public long getParentOfferId() {
		return parentOfferId;
	}

	public void setParentOfferId(long parentOfferId) {
		this.parentOfferId = parentOfferId;
	}
}
