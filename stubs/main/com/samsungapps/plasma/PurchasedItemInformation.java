/*
 * Stand-in for Samsung Apps in-app purchase (com.samsungapps.plasma), outside code the project
 * cannot carry. The record of one paid item.
 */
package com.samsungapps.plasma;

import java.util.Date;

public class PurchasedItemInformation {

	private final String paymentId;
	private final Date purchaseDate;

	PurchasedItemInformation(String paymentId, Date purchaseDate) {
		this.paymentId = paymentId;
		this.purchaseDate = purchaseDate;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public Date getPurchaseDate() {
		return purchaseDate;
	}
}
