package galnofen.android.iap.google.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import galnofen.android.Galnofen;
import galnofen.android.iap.google.BillingService;
import galnofen.android.iap.impl.PurchaseCallback;
import galnofen.android.iap.impl.RestorePurchasesCallback;

/**
 * A singleton class used for forwarding billing responses
 * to the registered PurchaseObserver.
 */
public class ResponseHandler {
	
	private static final String TAG = "ResponseHandler";
	
	/**
	 * The PurchaseObserver that receives the billing responses.
	 */
	private static PurchaseObserver sPurchaseObserver;
	
	/**
	 * Holds a single observer; a later registration replaces the earlier one.
	 */
	public synchronized static void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	/**
	 * Clears the observer whatever argument is given, even if a different observer is the one
	 * registered.
	 */
	public synchronized static void unregister(PurchaseObserver observer) {
		sPurchaseObserver = null;
	}

	/**
	 * Dropped silently when no observer is registered. This read and the ones in the methods below
	 * are not under the class lock.
	 */
	public static void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onBillingSupported(supported);
		}
	}

	/**
	 * This is called when requestPurchase returns an IntentSender
	 * that we use to launch a purchase flow. We need to pass that
	 * information along to the PurchaseObserver, which can then use
	 * it to start an Activity.
	 * 
	 * @param pendingIntent
	 * @param intent
	 */
	public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
		// With no observer the purchase page is never shown and the caller is not told.
		if (sPurchaseObserver != null) {
			sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
		}
	}
	/**
	 * this is called when a purchase is completed
	 * 
	 * @param context the context
	 * @param purchaseState the new purchase state
	 * @param productId the product id of the purchased or refunded product
	 * @param orderId the orderId of this transaction for a purchased event
	 * @param purchaseTime the time the product was purchased in milliseconds
	 * since the epoch (Jan 1, 1970)
	 * @param developerPayload the developer provided "payload" associated with
	 * the transaction
	 * @return true if the purchase was handed on (i.e. a purchaseObserver is registered,
         * Galnofen is ready and a PurchaseCallback is present).
	 */
	public static boolean purchaseResponse(final Context context,
			final Consts.PurchaseState purchaseState, final String productId, final String orderId,
			final long purchaseTime, final String developerPayload, final String signedData, final String signature, final String notificationId) {
		boolean success = false;
		// All three conditions are checked on the caller's thread, but the observer is read again
		// under the class lock on the new thread, so an unregister in between still drops the
		// event even though true was returned.
		if (sPurchaseObserver != null && Galnofen.isReady() && Galnofen.getInstance().getGalnofenServices().getCallbackCenter().hasCallback(PurchaseCallback.class)) {
                    // A new thread is used because postPurchaseStateChange may block on the class
                    // lock that register and unregister hold.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (ResponseHandler.class) {
                                if (sPurchaseObserver != null) {
                                    sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, orderId, purchaseTime, developerPayload, signedData, signature, notificationId);
                                }
                            }
                        }
                    }).start();
                    // True means the event was handed to a worker thread, not that the observer
                    // received it.
                    success = true;
		}
		return success;
	}
	/**
	 * This is called when restored purchases are received. They are passed on to the
	 * purchaseObserver if it is registered, Galnofen is ready and a RestorePurchasesCallback is present.
	 * 
	 * @param context - the context
	 * @param restoredPurchases - list of the restored purchases
	*/
	public static void restoreResponse(final Context context, final List<Security.GooglePurchase> restoredPurchases) {
		// Unlike purchaseResponse, the caller gets no sign of whether the restore was forwarded.
		if (sPurchaseObserver != null && Galnofen.isReady() && Galnofen.getInstance().getGalnofenServices().getCallbackCenter().hasCallback(RestorePurchasesCallback.class)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (ResponseHandler.class) {
                                if (sPurchaseObserver != null) {
                                    sPurchaseObserver.postRestoreStateChange(restoredPurchases);
                                }
                            }
                        }
                    }).start();
		}
	}
	
	/**
	 * This is called when we receive a response code for a
	 * RequestPurchase request that we made. This is
	 * NOT used for any purchase state changes.
	 *
	 * @param request the RequestPurchase request for which we received a response
	 * code
	 * @param responseCode the response code received for the
	 * request
	 * @param requestId the requestId of this transaction, if any
	 */
	public static void responseCodeReceived(Context context,
		BillingService.RequestPurchase request, Consts.ResponseCode responseCode, long requestId) {
		// The two responseCodeReceived overloads differ only in the request type and forward
		// without a thread or a readiness check.
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onRequestPurchaseResponse(request, responseCode, requestId);
		}
	}
	
	/**
	 * This is called when we receive a response code for a
	 * RestoreTransactions request that we made. This is
	 * NOT used for any purchase state changes.
	 *
	 * @param context Application's context
	 * @param request the RestoreTransactions request for which we received a
	 * response code
	 * @param responseCode the response code received for the
	 * request
	 * @param requestId the requestId of this transaction, if any
	 */
	public static void responseCodeReceived(Context context, BillingService.RestoreTransactions request,
		Consts.ResponseCode responseCode, long requestId) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode, requestId);
		}
	}
}
