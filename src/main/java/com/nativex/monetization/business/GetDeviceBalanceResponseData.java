package com.nativex.monetization.business;

import java.util.List;

/**
 * The balances of the device; after a redeem, those redeemed and their receipt.
 */
public class GetDeviceBalanceResponseData extends ResponseData {
	private List<Balance> balances;
	/**
	 * Set with a redeem; a plain balance query leaves it out.
	 */
	private String receiptId;

	public List<Balance> getBalances() {
		return balances;
	}

	public void setBalances(List<Balance> balances) {
		this.balances = balances;
	}

	public String getReceiptId() {
		return receiptId;
	}

	public void setReceiptId(String receiptId) {
		this.receiptId = receiptId;
	}
}
