/*
 * Response data with the device's earnings, its history entries and a total offer count.
 */
package com.nativex.monetization.business;

import java.util.List;

public class DeviceHistoryResponseData extends ResponseData {
	private List<VirtualCurrency> earnings;
	/**
	 * Each entry becomes one row on the history screen; null or empty shows the "No offers taken
	 * yet." message there.
	 */
	private List<GetOfferHistoryResponseData> offerHistories;
	private int totalOfferCount;

	public List<VirtualCurrency> getEarnings() {
		return earnings;
	}

	public void setEarnings(List<VirtualCurrency> earnings) {
		this.earnings = earnings;
	}

	public List<GetOfferHistoryResponseData> getOfferHistories() {
		return offerHistories;
	}

	public void setOfferHistories(List<GetOfferHistoryResponseData> offerHistories) {
		this.offerHistories = offerHistories;
	}

	public int getTotalOfferCount() {
		return totalOfferCount;
	}

	public void setTotalOfferCount(int totalOfferCount) {
		this.totalOfferCount = totalOfferCount;
	}
}
