/*
 * Builds the offer wall in code, with a title bar over the offer list. loadOffers requests the
 * first page and rebuilds the list when it arrives. Then each load-more click requests
 * OfferManager's next page and appends only the new rows. release drops the list, and callbacks
 * still in flight return without touching it.
 */
package com.nativex.monetization.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nativex.common.Log;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.listeners.ProcessCompleteListener;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.OfferManager;
import com.nativex.monetization.manager.OfferDownloadParams;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

/**
 * The native offer wall: a title bar with the history and close buttons over the list of
 * offers, which is filled page by page from the server.
 */
public class OfferwallLayout extends LinearLayout {
	/**
	 * Fixed ids, distinct from one another, by which the title, the buttons and the list can be
	 * found in the view tree.
	 */
	public static final int ID_TITLE = 5541;
	public static final int ID_HISTORY = 5542;
	public static final int ID_CLOSE = 5543;
	public static final int ID_OFFER_LIST = 5544;

	public interface OnCloseOfferwallListener {
		void onCloseOfferwall();
	}

	/**
	 * Static, so the list's rows can close the wall they are in without holding it.
	 */
	private static OnCloseOfferwallListener onCloseListener = null;

	private OfferwallOfferListV2 offerList;

	public OfferwallLayout(Context context, DeviceScreenSize screenSize) {
		super(context);
		setOrientation(VERTICAL);
		ThemeManager.setViewBackground(this, ThemeElementTypes.OFFERWALL_BACKGROUND);

		LinearLayout titleBar = new LinearLayout(context);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		int padding = DensityManager.getDIP(context, 6);
		titleBar.setPadding(padding, padding, padding, padding);
		TextView title = new TextView(context);
		title.setId(ID_TITLE);
		title.setText("Offers");
		title.setTextSize(20);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		// ThemeManager.getColor returns null while no theme is set, and unboxing that here throws,
		// so a theme must be in place before this layout is built.
		title.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_TITLE_TEXT_COLOR));
		// Width 0 with weight 1 makes the title take the width left after the two buttons.
		titleBar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		Button history = new Button(context);
		history.setId(ID_HISTORY);
		history.setText("History");
		history.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ActivityManager().startHistoryActivity(getContext());
			}
		});
		titleBar.addView(history);
		Button close = new Button(context);
		close.setId(ID_CLOSE);
		close.setText("Close");
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fireOnCloseOfferwallListener();
			}
		});
		titleBar.addView(close);
		addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		offerList = new OfferwallOfferListV2(context, screenSize);
		offerList.setId(ID_OFFER_LIST);
		// Height 0 with weight 1 gives the list the height left under the title bar.
		addView(offerList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	public static void setOnCloseOfferwallListener(OnCloseOfferwallListener listener) {
		onCloseListener = listener;
	}

	public static void fireOnCloseOfferwallListener() {
		OnCloseOfferwallListener listener = onCloseListener;
		if (listener != null) {
			listener.onCloseOfferwall();
		}
	}

	public OfferwallOfferListV2 getOfferList() {
		return offerList;
	}

	/**
	 * Downloads the first page of offers and shows it.
	 */
	public void loadOffers() {
		offerList.showProgress();
		// Asks for indices 0 to PAGE_SIZE - 1, that is 0 to 9, the same range getNextPage gives
		// while OfferManager is empty.
		ServerRequestManager.getInstance().getQualifiedOffers(getContext(), new OfferDownloadParams(0, OfferManager.PAGE_SIZE - 1), new ProcessCompleteListener() {
			@Override
			public void processComplete(boolean success) {
				// Set to null by release, so a response arriving after that is dropped.
				if (offerList == null) {
					return;
				}
				offerList.hideProgress();
				// Cleared and refilled whether or not the request succeeded; onLoadMore is a field
				// initialised before the constructor body, so it is set here.
				offerList.clear();
				offerList.loadOffersFromOfferManager(onLoadMore);
				if (!success) {
					Log.w("OfferwallLayout: the offers could not be downloaded.");
				}
			}
		});
	}

	/**
	 * Downloads the next page of offers and adds it under those shown.
	 */
	private OnClickListener onLoadMore = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taken before the request, so the loop adds only rows past it: with 10 shown and a
			// page of 10 appended, rows 10 to 19 are added, and if nothing was appended none are.
			final int shown = OfferManager.getInstance().size();
			ServerRequestManager.getInstance().getQualifiedOffers(getContext(), OfferManager.getInstance().getNextPage(), new ProcessCompleteListener() {
				@Override
				public void processComplete(boolean success) {
					if (offerList == null) {
						return;
					}
					for (int i = shown; i < OfferManager.getInstance().size(); i++) {
						offerList.addOffer(i, false);
					}
					// While fewer offers are held than the server's total, the load-more control
					// is reset; once all are held it is removed.
					if (OfferManager.getInstance().hasMore()) {
						offerList.resetLoadMode();
					} else {
						offerList.removeLoadMore();
					}
					offerList.requestLayout();
				}
			});
		}
	};

	public void release() {
		// Nulling the field is what makes pending callbacks return early.
		if (offerList != null) {
			offerList.release();
			offerList = null;
		}
	}
}
