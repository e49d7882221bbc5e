package com.nativex.monetization;

/**
 * Handle of the monetization SDK; the static MonetizationManager does its work.
 */
public class MonetizationSDK {
}
