/*
 * Bean with three String fields, the amount kept as text; ComplexVideoActivity shows a balance's
 * name and amount.
 */
package com.nativex.monetization.business;

/**
 * An amount of a currency the device has earned.
 */
public class Balance {
	private String amount;
	private String displayName;
	/**
	 * Compared with the selected currency ID to choose which balance is shown.
	 */
	private String id;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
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
}
