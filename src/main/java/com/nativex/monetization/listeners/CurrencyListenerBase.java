package com.nativex.monetization.listeners;

/**
 * Common type of the listeners that receive redeemed balances.
 */
public interface CurrencyListenerBase {
}
