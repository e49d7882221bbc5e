/*
 * One publisher currency attached to an offer, with the amount the offer pays kept as text.
 * saveClick sends the id of the currency at the offer's selected index, not currencyId. The
 * default flag is read and written through getIsDefault and setIsDefault.
 */
package com.nativex.monetization.business;

/**
 * A currency of the publisher and the amount an offer pays in it.
 */
public class VirtualCurrency {
	private String amount;
	private String currencyId;
	private String displayName;
	private String id;
	private boolean isDefault;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCurrencyId() {
		return currencyId;
	}

	public void setCurrencyId(String currencyId) {
		this.currencyId = currencyId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
