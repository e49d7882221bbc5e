/*
 * Offers are addressed by index for adding and scrolling; progress is shown and hidden separately,
 * and grid display is switched and read back as a boolean.
 */
package com.nativex.monetization.interfaces;

import android.view.View;

/**
 * A view that lists the offers of OfferManager.
 */
public interface IOfferContainer {
	void addOffer(int index, boolean highlightAsFirst);

	void loadOffersFromOfferManager(View.OnClickListener loadMoreListener);

	void clear();

	void scrollToOffer(int index);

	void showProgress();

	void hideProgress();

	int getOffersPerScreen(int width, int height);

	void showInGrid(boolean grid);

	boolean isGridView();
}
