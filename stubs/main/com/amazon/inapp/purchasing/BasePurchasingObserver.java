/*
 * Stand-in for Amazon In-App Purchasing (com.amazon.inapp.purchasing), outside code the project
 * cannot carry. The observer PurchasingManager answers; its handlers run on the main thread.
 * Only the members AmazoniapPlugin uses.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {

	protected final Context context;

	public BasePurchasingObserver(Context context) {
		this.context = context;
	}

	public void onSdkAvailable(boolean isSandboxMode) {
	}

	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
	}
}
