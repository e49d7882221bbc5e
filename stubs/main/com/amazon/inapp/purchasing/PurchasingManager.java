/*
 * Stand-in for Amazon In-App Purchasing (com.amazon.inapp.purchasing), outside code the project
 * cannot carry. Each request gets a fresh id and is answered later on the main thread through
 * the registered observer. It answers unpaid: a purchase FAILED, and the purchase history holds
 * only what was paid (nothing). Only a test may make a purchase succeed (setPurchaseStatus).
 * Only the members AmazoniapPlugin calls, plus that setter.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

public class PurchasingManager {

	private static final int PAGE_SIZE = 10;
	private static final String userId = UUID.randomUUID().toString();
	private static final List<Receipt> paid = new ArrayList<Receipt>();
	private static BasePurchasingObserver observer;
	private static PurchaseResponse.PurchaseRequestStatus purchaseStatus = PurchaseResponse.PurchaseRequestStatus.FAILED;

	/** For tests only: the status the next purchase ends in; later ones are FAILED again. */
	public static void setPurchaseStatus(PurchaseResponse.PurchaseRequestStatus status) {
		purchaseStatus = status;
	}

	public static void registerObserver(final BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		post(new Runnable() {
			@Override
			public void run() {
				purchasingObserver.onSdkAvailable(false);
			}
		});
	}

	/**
	 * No purchase screen is shown here, unlike Amazon's SDK. The answer is FAILED unless a test
	 * has set another status.
	 */
	public static String initiatePurchaseRequest(String sku) {
		String requestId = UUID.randomUUID().toString();
		PurchaseResponse.PurchaseRequestStatus status = purchaseStatus;
		purchaseStatus = PurchaseResponse.PurchaseRequestStatus.FAILED;
		Receipt receipt = null;
		if (status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
			receipt = new Receipt(sku, Receipt.ItemType.ENTITLED, UUID.randomUUID().toString());
			synchronized (paid) {
				paid.add(receipt);
			}
		}
		final PurchaseResponse response = new PurchaseResponse(requestId, userId, status, receipt);
		post(new Runnable() {
			@Override
			public void run() {
				if (observer != null) {
					observer.onPurchaseResponse(response);
				}
			}
		});
		return requestId;
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		String requestId = UUID.randomUUID().toString();
		LinkedHashSet<Receipt> page = new LinkedHashSet<Receipt>();
		int end;
		boolean more;
		synchronized (paid) {
			end = Math.min(offset.position + PAGE_SIZE, paid.size());
			for (int i = offset.position; i < end; i++) {
				page.add(paid.get(i));
			}
			more = end < paid.size();
		}
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(requestId, userId,
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, page, more, new Offset(end));
		post(new Runnable() {
			@Override
			public void run() {
				if (observer != null) {
					observer.onPurchaseUpdatesResponse(response);
				}
			}
		});
		return requestId;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
