package galnofen.android.iap.google.impl;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

import galnofen.android.iap.google.BillingService;

/**
 * Base for the UI side of billing. Purchase and restore events arrive on a background thread and
 * are reposted to the given Handler, so the abstract callbacks run on that Handler's thread.
 */
public abstract class PurchaseObserver {

	private static final String TAG = "PurchaseObserver";
	/**
	 * Parameter types of Activity.startIntentSender(IntentSender, Intent, int, int, int), looked
	 * up by reflection so the class still loads where that method is absent.
	 */
	private static final Class[] START_INTENT_SENDER_SIG = new Class[] {
		IntentSender.class, Intent.class, int.class, int.class, int.class
	};

	protected Activity mActivity;
	private final Handler mHandler;
	private Method mStartIntentSender;
	/**
	 * Reused for every reflective call, so two purchase launches running at the same time would
	 * overwrite each other's arguments.
	 */
	private Object[] mStartIntentSenderArgs = new Object[5];

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
		initCompatibilityLayer();
	}

	/**
	 * Leaves mStartIntentSender null when there is no activity or the method cannot be found or
	 * reached; startBuyPageActivity then falls back to PendingIntent.send.
	 */
	private void initCompatibilityLayer() {
		try {
			if (mActivity != null) {
				mStartIntentSender = mActivity.getClass().
					getMethod("startIntentSender", START_INTENT_SENDER_SIG);
			}
			else {
				mStartIntentSender = null;
			}
		} catch (SecurityException e) {
			mStartIntentSender = null;
		} catch (NoSuchMethodException e) {
			mStartIntentSender = null;
		}
	}
	/**
	 * This is called when a requestPurchase request is
	 * responded to. We simply pass the pendingIntent and fillIntent
	 * along to the UI, so it can be started using the
	 * Activity.startIntentSender() method (if available) or falling
	 * back to calling PendingIntent.send().
	 *
	 * @param pendingIntent
	 * @param fillIntent
	 */
	void startBuyPageActivity(PendingIntent pendingIntent, Intent fillIntent) {
		// Look up startIntentSender again, the activity may have changed
		initCompatibilityLayer();
		// The three trailing ints are flagsMask, flagsValues and extraFlags, all 0 so the fill
		// intent's flags pass through unchanged.
		if (mStartIntentSender != null) {
			try {
				mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
				mStartIntentSenderArgs[1] = fillIntent;
				mStartIntentSenderArgs[2] = 0;
				mStartIntentSenderArgs[3] = 0;
				mStartIntentSenderArgs[4] = 0;
				// Any failure, including an exception thrown by the target method, is only logged
				// and the buy page simply does not open.
				mStartIntentSender.invoke(mActivity, mStartIntentSenderArgs);
			} catch (Exception e) {
				Log.e(TAG, "error starting activity", e);
			}
		}
		else {
			// startIntentSender is not available, send the PendingIntent directly
			try {
				// With no activity to send from, nothing is started and nothing is logged.
				if (mActivity != null) {
					pendingIntent.send(mActivity, 0, fillIntent);
				}
			} catch (PendingIntent.CanceledException e) {
				Log.e(TAG, "error starting activity", e);
			}
		}
	}


	/**
	 * Only captures the values and posts them; onPurchaseStateChange runs later on the Handler's
	 * thread, not on the caller's.
	 */
	void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
		final String orderId, final long purchaseTime, final String developerPayload,
		final String signedData, final String signature, final String notificationId) {
		mHandler.post(new Runnable() {
			@Override
				public void run() {
					onPurchaseStateChange(purchaseState, itemId, orderId, purchaseTime,developerPayload,signedData,signature, notificationId);
				}
		});
	}

	/**
	 * Synchronized on this observer, while initCompatibilityLayer and startBuyPageActivity read
	 * mActivity without the lock.
	 */
	public synchronized Activity getmActivity() {
		return mActivity;
	}
	public synchronized void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}
	/**
	 * The list is passed by reference, so changes the caller makes before the Runnable runs will
	 * be seen by onRestoreStateChange.
	 */
	public void postRestoreStateChange(final List<Security.GooglePurchase> restoredPurchases) {
		mHandler.post(new Runnable() {
			@Override
				public void run() {
					onRestoreStateChange(restoredPurchases);
				}
		});
	}

	/**
	 * This is called when a purchase is completed, refunded or
	 * canceled.
	 *
	 * @param purchaseState the new purchase state for the item
	 * @param itemId a string identifying the item
	 * @param orderId a string identifying the order
	 * @param purchaseTime the time the product was purchased, in
	 * milliseconds since the epoch (Jan 1, 1970)
	 * @param signature the signature of the notification
	 * @param notificationId the unique "notificationId" used in the
	 * purchase/refund request, or null if there was no such value
	 */
	public abstract void onPurchaseStateChange(
		Consts.PurchaseState purchaseState, String itemId,
		String orderId, long purchaseTime, String developerPayload,
		String signedData, String signature, String notificationId);

	/**
	 * This is called when a restore purchase response is received.
	 *
	 * @param restoredPurchases the restored purchases
	 */
	public abstract void onRestoreStateChange(List<Security.GooglePurchase> restoredPurchases);

	/**
	 * This is called when we receive a response code for a
	 * request that we made indicating whether billing is
	 * supported.
	 *
	 * @param supported true if billing is supported.
	 */
	public abstract void onBillingSupported(boolean supported);

	/**
	 * This is called when we receive a response code for a purchase request that we made.
	 *
	 * @param request the Purchase request
	 * @param responseCode the response code
	 * @param requestId the requestId of this transaction, if any
	 */
	public abstract void onRequestPurchaseResponse(
		BillingService.RequestPurchase request, Consts.ResponseCode responseCode, long requestId);

	/**
	 * This is called when we receive a response code for a restore request that we made.
	 *
	 * @param request the Restore request
	 * @param responseCode the response code
	 * @param requestId the requestId of this transaction, if any
	 */
	public abstract void onRestoreTransactionsResponse(
		BillingService.RestoreTransactions request, Consts.ResponseCode responseCode, long requestId);

	/**
	 * Returns whether the given notification should be confirmed.
	 *
	 * @param notificationId
	 */
	public abstract boolean shouldConfirmNotification(String notificationId);
}
