/*
 * Bean for one call-to-action offer: its ID, the offer it follows, a price, an icon URL, a name
 * and a short message.
 */
package com.nativex.monetization.business;

/**
 * An offer shown after a complex video offer (call to action).
 */
public class CTAOffer {
	private long offerId;
	/**
	 * ID of the offer this one follows, of the same type as GetCTAOffersRequestData's
	 * parentOfferId.
	 */
	private long parentOfferId;
	private double purchasePrice;
	private String smallIconUrl;
	private String displayName;
	private String shortMessage;

	/**
	 * Boxes the long field, so it never returns null and gives 0 when the ID was never set.
	 */
	public Long getOfferId() {
		return offerId;
	}

	public void setOfferId(long offerId) {
		this.offerId = offerId;
	}

	public long getParentOfferId() {
		return parentOfferId;
	}

	public void setParentOfferId(long parentOfferId) {
		this.parentOfferId = parentOfferId;
	}

	public double getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(double purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public String getSmallIconUrl() {
		return smallIconUrl;
	}

	public void setSmallIconUrl(String smallIconUrl) {
		this.smallIconUrl = smallIconUrl;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getShortMessage() {
		return shortMessage;
	}

	public void setShortMessage(String shortMessage) {
		this.shortMessage = shortMessage;
	}
}
