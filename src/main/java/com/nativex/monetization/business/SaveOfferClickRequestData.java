/*
 * Request body for an offer click. saveClick fills offerId, actionType, nonReward and the selected
 * currency id, while ctaOfferClick fills only offerId and parentOfferId. Fields a caller leaves
 * unset stay null, and nonReward stays false. The session id comes from RequestData through
 * sessionData.
 */
package com.nativex.monetization.business;

/**
 * A click on an offer (or a CTA offer of the video offer parentOfferId).
 */
public class SaveOfferClickRequestData extends RequestData {
	private Long offerId;
	private Long parentOfferId;
	private Integer actionType;
	/**
	 * The id field of the offer's selected VirtualCurrency, not its currencyId. It stays null when
	 * the offer has no currency list or the selected index is not below the list size.
	 */
	private String selectedCurrencyId;
	private boolean nonReward;

	public Long getOfferId() {
		return offerId;
	}

	public void setOfferId(Long offerId) {
		this.offerId = offerId;
	}

	public Long getParentOfferId() {
		return parentOfferId;
	}

	public void setParentOfferId(Long parentOfferId) {
		this.parentOfferId = parentOfferId;
	}

	public Integer getActionType() {
		return actionType;
	}

	public void setActionType(Integer actionType) {
		this.actionType = actionType;
	}

	public String getSelectedCurrencyId() {
		return selectedCurrencyId;
	}

	public void setSelectedCurrencyId(String selectedCurrencyId) {
		this.selectedCurrencyId = selectedCurrencyId;
	}

	public boolean isNonReward() {
		return nonReward;
	}

	public void setNonReward(boolean nonReward) {
		this.nonReward = nonReward;
	}
}
