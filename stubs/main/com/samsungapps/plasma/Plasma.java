/*
 * Stand-in for Samsung Apps in-app purchase (com.samsungapps.plasma), outside code the project
 * cannot carry. A purchase request opens the store's purchase (initialized), then ends when the user
 * is done: unpaid, the user cancels (status 100). Only a test may set another outcome
 * (setPurchaseStatus; 0 = paid). Answers arrive on the main thread.
 * Only the members SamsungiapPlugin calls, plus that setter.
 */
package com.samsungapps.plasma;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.UUID;

public class Plasma {

	private static final int STATUS_USER_CANCEL = 100;
	private static int purchaseStatus = STATUS_USER_CANCEL;

	private final String itemGroupId;
	private final Activity activity;
	private PlasmaListener listener;
	private int developerFlag;

	/** For tests only: the status the next purchase finishes with; later ones are cancelled again. */
	public static void setPurchaseStatus(int status) {
		purchaseStatus = status;
	}

	public Plasma(String itemGroupId, Activity activity) {
		this.itemGroupId = itemGroupId;
		this.activity = activity;
	}

	public void setPlasmaListener(PlasmaListener listener) {
		this.listener = listener;
	}

	public void setDeveloperFlag(int flag) {
		developerFlag = flag;
	}

	/** False when the request cannot be sent (no listener, no item group or item). */
	public boolean requestPurchaseItem(final int transactionId, String itemId) {
		final PlasmaListener l = listener;
		if (l == null || itemGroupId == null || itemGroupId.length() == 0 || itemId == null || activity == null) {
			return false;
		}
		final int status = purchaseStatus;
		purchaseStatus = STATUS_USER_CANCEL;
		final PurchaseTicket ticket = new PurchaseTicket(itemId, UUID.randomUUID().toString(), itemGroupId, Integer.toString(transactionId));
		final PurchasedItemInformation paid = status == 0 ? new PurchasedItemInformation(UUID.randomUUID().toString(), new Date()) : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onPurchaseItemInitialized(transactionId, 0, ticket);
				l.onPurchaseItemFinished(transactionId, status, paid);
			}
		});
		return true;
	}
}
