package com.nativex.monetization.business;

/**
 * Asks for the history entries from offerIndexStart to offerIndexStop, both included.
 */
public class GetHistoryRequestData extends RequestData {
	/**
	 * Both ends are included: 0 to 9 asks for ten entries.
	 */
	private int offerIndexStart;
	private int offerIndexStop;

	public int getOfferIndexStart() {
		return offerIndexStart;
	}

	public void setOfferIndexStart(int offerIndexStart) {
		this.offerIndexStart = offerIndexStart;
	}

	public int getOfferIndexStop() {
		return offerIndexStop;
	}

	public void setOfferIndexStop(int offerIndexStop) {
		this.offerIndexStop = offerIndexStop;
	}
}
