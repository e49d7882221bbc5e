/*
 * Stand-in for Amazon In-App Purchasing (com.amazon.inapp.purchasing), outside code the project
 * cannot carry. The receipt of one paid item.
 */
package com.amazon.inapp.purchasing;

public class Receipt {

	public enum ItemType {
		CONSUMABLE, ENTITLED, SUBSCRIPTION
	}

	private final String sku;
	private final ItemType itemType;
	private final String purchaseToken;

	Receipt(String sku, ItemType itemType, String purchaseToken) {
		this.sku = sku;
		this.itemType = itemType;
		this.purchaseToken = purchaseToken;
	}

	public ItemType getItemType() {
		return itemType;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public String getSku() {
		return sku;
	}

	/** Subscriptions only; this stand-in sells none. */
	public Object getSubscriptionPeriod() {
		return null;
	}
}
