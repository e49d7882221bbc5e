/*
 * Stand-in for Samsung Apps in-app purchase (com.samsungapps.plasma), outside code the project
 * cannot carry. The ticket of a purchase that has been started.
 */
package com.samsungapps.plasma;

public class PurchaseTicket {

	private final String itemId;
	private final String purchaseId;
	private final String param1;
	private final String param2;

	PurchaseTicket(String itemId, String purchaseId, String param1, String param2) {
		this.itemId = itemId;
		this.purchaseId = purchaseId;
		this.param1 = param1;
		this.param2 = param2;
	}

	public String getItemId() {
		return itemId;
	}

	public String getPurchaseId() {
		return purchaseId;
	}

	public String getParam1() {
		return param1;
	}

	public String getParam2() {
		return param2;
	}

	public String getParam3() {
		return null;
	}

	/** No verification server stands behind this stand-in. */
	public String getVerifyUrl() {
		return null;
	}
}
