/*
 * Bean for one offer in the list. OfferDescriptionActivity gets it as JSON in an intent extra, and
 * Gson fills the fields by their names. Renaming a field therefore changes the key it reads, and a
 * key absent from the JSON leaves the field at its default.
 */
package com.nativex.monetization.business;

import java.util.List;

/**
 * An offer as the offer wall lists it.
 */
public class OfferBasic {
	/**
	 * 0 when the JSON has no id.
	 */
	private long id;
	private String displayName;
	/**
	 * Kept as text, as is payoutAmount.
	 */
	private String purchasePrice;
	private int selectedCurrencyIndex;
	/**
	 * Shown under the name in the description screen's offer row, with the full message below it.
	 */
	private String shortConversionActionMessage;
	private String fullConversionActionMessage;
	private String smallIconUrl;
	private List<VirtualCurrency> publisherCurrencies;
	private String payoutAmount;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(String purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public int getSelectedCurrencyIndex() {
		return selectedCurrencyIndex;
	}

	public void setSelectedCurrencyIndex(int selectedCurrencyIndex) {
		this.selectedCurrencyIndex = selectedCurrencyIndex;
	}

	public String getShortConversionActionMessage() {
		return shortConversionActionMessage;
	}

	public void setShortConversionActionMessage(String shortConversionActionMessage) {
		this.shortConversionActionMessage = shortConversionActionMessage;
	}

	public String getFullConversionActionMessage() {
		return fullConversionActionMessage;
	}

	public void setFullConversionActionMessage(String fullConversionActionMessage) {
		this.fullConversionActionMessage = fullConversionActionMessage;
	}

	public String getSmallIconUrl() {
		return smallIconUrl;
	}

	public void setSmallIconUrl(String smallIconUrl) {
		this.smallIconUrl = smallIconUrl;
	}

	public List<VirtualCurrency> getPublisherCurrencies() {
		return publisherCurrencies;
	}

	public void setPublisherCurrencies(List<VirtualCurrency> publisherCurrencies) {
		this.publisherCurrencies = publisherCurrencies;
	}

	public String getPayoutAmount() {
		return payoutAmount;
	}

	public void setPayoutAmount(String payoutAmount) {
		this.payoutAmount = payoutAmount;
	}
}
