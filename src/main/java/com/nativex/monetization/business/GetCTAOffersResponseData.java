/*
 * Response data carrying the list of call-to-action offers, null when none was set.
 */
package com.nativex.monetization.business;

import java.util.List;

public class GetCTAOffersResponseData extends ResponseData {
	private List<CTAOffer> offers;

	public List<CTAOffer> getOffers() {
		return offers;
	}

	public void setOffers(List<CTAOffer> offers) {
		this.offers = offers;
	}
}
