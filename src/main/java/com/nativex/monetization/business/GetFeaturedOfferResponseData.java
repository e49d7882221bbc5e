/*
 * Response data holding one full offer, null until it is set.
 */
package com.nativex.monetization.business;

public class GetFeaturedOfferResponseData extends ResponseData {
	private OfferFull offer;

	public OfferFull getOffer() {
		return offer;
	}

	public void setOffer(OfferFull offer) {
		this.offer = offer;
	}
}
