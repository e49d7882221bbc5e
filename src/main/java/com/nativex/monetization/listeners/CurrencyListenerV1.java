/*
 * Receives the redeemed balances as a list, without a receipt identifier.
 */
package com.nativex.monetization.listeners;

import com.nativex.monetization.business.Balance;

import java.util.List;

public interface CurrencyListenerV1 extends CurrencyListenerBase {
	void onRedeem(List<Balance> balances);
}
