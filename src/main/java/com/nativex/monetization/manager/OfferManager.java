package com.nativex.monetization.manager;

import com.nativex.monetization.business.OfferBasic;

import java.util.ArrayList;
import java.util.List;

/**
 * The offers downloaded so far for the offer wall, in server order, and the total the server
 * has.
 */
public class OfferManager {
	public static final int PAGE_SIZE = 10;
	private static OfferManager instance = null;
	private final List<OfferBasic> offers = new ArrayList<OfferBasic>();
	private int totalOfferCount = 0;
	private OfferBasic selectedOffer = null;

	public static synchronized OfferManager getInstance() {
		if (instance == null) {
			instance = new OfferManager();
		}
		return instance;
	}

	public static synchronized void release() {
		instance = null;
	}

	/**
	 * The range of the next page to download.
	 */
	public OfferDownloadParams getNextPage() {
		// With 10 offers held, the next page is 10 to 19.
		return new OfferDownloadParams(offers.size(), offers.size() + PAGE_SIZE - 1);
	}

	/**
	 * Puts a downloaded page in place; a page from index 0 starts the list again.
	 */
	public void addOffers(int offerIndexStart, List<OfferBasic> page, int total) {
		// Clearing first makes the size 0, so the page at index 0 passes the check below.
		if (offerIndexStart == 0) {
			offers.clear();
		}
		// Only a page that continues the list is added. A page out of order or repeated is
		// dropped, though its total is still taken.
		if (offerIndexStart == offers.size() && page != null) {
			offers.addAll(page);
		}
		totalOfferCount = total;
	}

	public OfferBasic get(int index) {
		return offers.get(index);
	}

	public int size() {
		return offers.size();
	}

	public List<OfferBasic> getItems() {
		// A copy, so callers cannot change the held list.
		return new ArrayList<OfferBasic>(offers);
	}

	public boolean hasMore() {
		// False once the total is reached, and while the total is still 0.
		return offers.size() < totalOfferCount;
	}

	public OfferBasic getSelectedOffer() {
		return selectedOffer;
	}

	public void setSelectedOffer(OfferBasic selectedOffer) {
		this.selectedOffer = selectedOffer;
	}
}
