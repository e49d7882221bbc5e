package com.nativex.monetization.business;

/**
 * An offer with all its details, as the featured offer shows it.
 */
public class OfferFull extends OfferBasic {
	/**
	 * Only this flag is added; every other detail comes from OfferBasic.
	 */
	private boolean featured;

	public boolean isFeatured() {
		return featured;
	}

	public void setFeatured(boolean featured) {
		this.featured = featured;
	}
}
