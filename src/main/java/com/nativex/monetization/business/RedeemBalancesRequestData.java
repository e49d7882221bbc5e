/*
 * Carries the balances to redeem, plus the session id inherited from RequestData, for the redeem
 * request.
 */
package com.nativex.monetization.business;

import java.util.List;

public class RedeemBalancesRequestData extends RequestData {
	private List<Balance> balances;

	public List<Balance> getBalances() {
		return balances;
	}

	public void setBalances(List<Balance> balances) {
		this.balances = balances;
	}
}
