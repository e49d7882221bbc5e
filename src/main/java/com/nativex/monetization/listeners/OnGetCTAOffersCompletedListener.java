package com.nativex.monetization.listeners;

import com.nativex.monetization.business.CTAOffer;

import java.util.List;

/**
 * Callers must check for null before reading the offers list.
 */
public interface OnGetCTAOffersCompletedListener {
	/**
	 * @param offers the offers, null when the request failed
	 */
	void onGetCTAOffersCompleted(List<CTAOffer> offers);
}
