/*
 * Two callbacks without arguments, for closing the offerwall and sending feedback.
 */
package com.nativex.monetization.interfaces;

public interface OnWebOfferwallEvent {
	void closeOfferwall();

	void sendFeedback();
}
