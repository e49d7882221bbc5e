/*
 * Response data with one page of offers and the total count, the count held as text so that it
 * must be parsed before any arithmetic.
 */
package com.nativex.monetization.business;

import java.util.List;

public class GetQualifiedOffersResponseData extends ResponseData {
	private List<OfferBasic> offers;
	private String totalOfferCount;

	public List<OfferBasic> getOffers() {
		return offers;
	}

	public void setOffers(List<OfferBasic> offers) {
		this.offers = offers;
	}

	public String getTotalOfferCount() {
		return totalOfferCount;
	}

	public void setTotalOfferCount(String totalOfferCount) {
		this.totalOfferCount = totalOfferCount;
	}
}
