/*
 * Receives the redeemed balances together with the receipt identifier they came under.
 */
package com.nativex.monetization.listeners;

import com.nativex.monetization.business.Balance;

import java.util.List;

public interface CurrencyListenerV2 extends CurrencyListenerBase {
	void onRedeem(String receiptId, List<Balance> balances);
}
