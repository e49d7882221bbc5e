/*
 * A plain holder of one purchase's store fields. Gson serializes its fields by name into the
 * tracking request body, so the field names are part of what is sent.
 */
package com.nativex.common.billingtracking;

/**
 * An in-app purchase as the store reported it, for purchase tracking.
 */
public class BillingInputs {
	private String storeProductId;
	private String storeTransactionId;
	/**
	 * MonetizationManager stores the store's milliseconds here, then wraps them when it passes
	 * them to BillingCallback: 1500 becomes "/Date(1500)/".
	 */
	private String storeTransactionTimeUTC;
	/**
	 * A float, so a cost needing more than about seven significant digits loses precision.
	 */
	private float costPerItem;
	private String currencyLocale;
	private int quantity;
	private String productTitle;

	public String getStoreProductId() {
		return storeProductId;
	}

	public void setStoreProductId(String storeProductId) {
		this.storeProductId = storeProductId;
	}

	public String getStoreTransactionId() {
		return storeTransactionId;
	}

	public void setStoreTransactionId(String storeTransactionId) {
		this.storeTransactionId = storeTransactionId;
	}

	public String getStoreTransactionTimeUTC() {
		return storeTransactionTimeUTC;
	}

	public void setStoreTransactionTimeUTC(String storeTransactionTimeUTC) {
		this.storeTransactionTimeUTC = storeTransactionTimeUTC;
	}

	public float getCostPerItem() {
		return costPerItem;
	}

	public void setCostPerItem(float costPerItem) {
		this.costPerItem = costPerItem;
	}

	public String getCurrencyLocale() {
		return currencyLocale;
	}

	public void setCurrencyLocale(String currencyLocale) {
		this.currencyLocale = currencyLocale;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getProductTitle() {
		return productTitle;
	}

	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}
}
