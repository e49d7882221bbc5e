package com.nativex.monetization.manager;

/**
 * The range of offers to download: from offerIndexStart to offerIndexStop, both included.
 */
public class OfferDownloadParams {
	private final int offerIndexStart;
	private final int offerIndexStop;

	/**
	 * Both ends are included: 0 and 9 cover ten offers. Nothing checks that start is not after
	 * stop.
	 */
	public OfferDownloadParams(int offerIndexStart, int offerIndexStop) {
		this.offerIndexStart = offerIndexStart;
		this.offerIndexStop = offerIndexStop;
	}

	public int getOfferIndexStart() {
		return offerIndexStart;
	}

	public int getOfferIndexStop() {
		return offerIndexStop;
	}
}
