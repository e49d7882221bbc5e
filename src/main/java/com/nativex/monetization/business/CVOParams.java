package com.nativex.monetization.business;

/**
 * What a complexvideo:// link of the web offer wall carries.
 */
public class CVOParams {
	private String videoUrl;
	private String actionUrl;
	private String selectedCurrencyId;
	/**
	 * Boxed so a link without an offer id reads as null and fails isComplete.
	 */
	private Long offerId;

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public String getSelectedCurrencyId() {
		return selectedCurrencyId;
	}

	public Long getOfferId() {
		return offerId;
	}

	/**
	 * True when the link names the video, the action to report and the offer.
	 */
	public boolean isComplete() {
		// The currency id is not required; without it, ComplexVideoActivity shows the first
		// balance.
		return videoUrl != null && actionUrl != null && offerId != null;
	}
}
