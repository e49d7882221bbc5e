/*
 * Connects the shared IAP plugin flow to BillingService. init registers the purchase observer and
 * checks billing support, and the answer to that check sets isPurchaseReady. A purchase is
 * recorded under its transaction id before it is sent, and the observer looks it up by the payload
 * the market returns, then reports the outcome to that purchase's listener. Restores are queued,
 * and each answer takes the oldest one. confirmPurchase sends back the notification ids that the
 * observer collected on the transaction.
 */
package galnofen.android.plugins;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import galnofen.android.GalnofenException;
import galnofen.android.core.plugin.PluginMangerLifeCycleCallback;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.iap.google.BillingService;
import galnofen.android.iap.google.impl.Consts;
import galnofen.android.iap.google.impl.PurchaseObserver;
import galnofen.android.iap.google.impl.ResponseHandler;
import galnofen.android.iap.google.impl.Security;
import galnofen.android.iap.impl.IapException;
import galnofen.android.iap.impl.data.IapPurchase;
import galnofen.android.iap.impl.data.IapRestore;
import galnofen.android.iap.impl.data.IapTransaction;
import galnofen.android.iap.impl.plugin.BaseIapPlugin;
import galnofen.android.iap.impl.plugin.interfaces.IapPlugin;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play backend; a purchase carries its transaction id as the developer payload, by which
 * the market's answers are matched to it, also after a restart.
 */
@Plugin(preload = true, version = "1.0")
public class GoogleiapPlugin extends BaseIapPlugin implements IapPlugin, galnofen.android.core.plugin.interfaces.Plugin {

	private static final String KEY_PUBLIC_KEY = "publicKey";
	private static final String APP_STORE = "google";
	private Logger log = new Logger(GoogleiapPlugin.class);
	private BillingService billingService;
	private GooglePurchaseObserver purchaseObserver;
	/**
	 * Written from the observer's support callback and read by isPurchaseReady, hence volatile.
	 */
	private volatile boolean billingSupported = false;
	/** Restores in the order sent; the market answers them in that order. */
	private ConcurrentLinkedQueue<IapRestore> restoreRequests = new ConcurrentLinkedQueue<IapRestore>();

	@Override
	public void init() {
		super.init();
		purchaseObserver = new GooglePurchaseObserver();
		// Registered before the service is built, because a failed bind reports the support check
		// at once, inside checkBillingSupported.
		ResponseHandler.register(purchaseObserver);
		// Without a publicKey envar the key is null: signatures go unchecked on the device, and
		// restored orders come back empty.
		billingService = new BillingService(getGalnofenContext().getContext(), getEnvars().optString(KEY_PUBLIC_KEY, null));
		billingService.checkBillingSupported();
	}

	@Override
	public void requestPurchase(IapPurchase iapPurchase) {
		if (prepareIap(iapPurchase)) {
			purchaseObserver.setmActivity(iapPurchase.getActivity());
			String transactionId = iapPurchase.getIapTransaction().getTransactionId();
			// Recorded before sending, because a failure can be reported during the send and is
			// looked up by this id.
			addIapRequest(transactionId, iapPurchase);
			// The result is ignored; failures come back through the request's
			// responseCodeReceived.
			billingService.requestPurchase(iapPurchase.getIapTransaction().getAppStoreSku(), transactionId);
		}
	}

	@Override
	public void restorePurchase(IapRestore iapRestoreRequest) {
		// Queued before sending, so a failure reported during the send polls this restore.
		restoreRequests.add(iapRestoreRequest);
		billingService.restoreTransactions();
	}

	@Override
	public boolean isPurchaseReady() {
		return billingSupported;
	}

	/** Tells the market the order's notifications were handled, so it stops sending them. */
	@Override
	public void confirmPurchase(IapTransaction iapTransaction) {
		// Empty when no notification arrived for this order, and then nothing is sent.
		int count = iapTransaction.getNotificationIds().length();
		if (count > 0) {
			String[] notifyIds = new String[count];
			for (int i = 0; i < count; i++) {
				notifyIds[i] = iapTransaction.getNotificationIds().optString(i);
			}
			billingService.confirmNotifications(notifyIds);
		}
	}

	/**
	 * Stored as the transaction's purchase response. Time and payload are left out, and restored
	 * entries pass null data and signature.
	 */
	private JSONObject getPurchaseResponse(Consts.PurchaseState purchaseState, String itemId, String orderId,
			String signedData, String signature, String notificationId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("purchaseState", purchaseState.name());
			jsonObject.put("productId", itemId);
			jsonObject.put("orderId", orderId);
			jsonObject.put("notificationId", notificationId);
			jsonObject.put("signedData", signedData);
			jsonObject.put("signature", signature);
		} catch (JSONException e) {
			log.d(e);
		}
		return jsonObject;
	}

	public class GooglePurchaseObserver extends PurchaseObserver {

		public GooglePurchaseObserver() {
			super(null, new Handler(Looper.getMainLooper()));
		}

		@Override
		public void onBillingSupported(boolean supported) {
			log.d("billing supported: " + supported);
			billingSupported = supported;
			// Tells the plugin manager on the system channel, so the change in readiness is picked
			// up.
			getCallbackCenter().getCallback(PluginMangerLifeCycleCallback.class, getCallbackCenter().getChannelManager().getSystemChannel()).onPluginManagerUpdated();
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode, long requestId) {
			// RESULT_OK only means the buy page was shown; the order's state comes later.
			IapPurchase iapPurchase = getIapPurchase(request.mDeveloperPayload);
			// Also returns when no record matches the payload.
			if (iapPurchase == null || responseCode == Consts.ResponseCode.RESULT_OK) {
				return;
			}
			removeIapRequest(request.mDeveloperPayload);
			// The record is dropped and the response set to an empty JSON object before the
			// listener runs.
			iapPurchase.getIapTransaction().setPurchaseResponse(new JSONObject().toString());
			if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				iapPurchase.getIapPurchaseListener().onIapCanceled(iapPurchase);
			} else {
				// Example: RESULT_ITEM_UNAVAILABLE fails with an IapException named
				// RESULT_ITEM_UNAVAILABLE.
				iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase, new IapException(responseCode.name()));
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, String orderId, long purchaseTime,
				String developerPayload, String signedData, String signature, String notificationId) {
			IapPurchase iapPurchase = getIapPurchase(developerPayload);
			if (iapPurchase == null) {
				// an order of an earlier run, still in Checkout in the store
				loadIapPurchases(APP_STORE);
				iapPurchase = getIapPurchase(developerPayload);
			}
			// Dropped whether or not a record was found.
			removeIapRequest(developerPayload);
			if (iapPurchase == null) {
				log.w("no previous record for google purchase, payload: " + developerPayload);
				return;
			}
			IapTransaction iapTransaction = iapPurchase.getIapTransaction();
			iapTransaction.setPurchaseResponse(getPurchaseResponse(purchaseState, itemId, orderId, signedData, signature, notificationId).toString());
			if (notificationId != null) {
				// Ids accumulate across answers and are sent later by confirmPurchase.
				iapTransaction.getNotificationIds().put(notificationId);
			}
			switch (purchaseState) {
			case PURCHASED:
				iapPurchase.getIapPurchaseListener().onIapSuccess(iapPurchase);
				break;
			case CANCELED:
				iapPurchase.getIapPurchaseListener().onIapCanceled(iapPurchase);
				break;
			// Only REFUNDED reaches here, failing with its name.
			default:
				iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase, new IapException(purchaseState.name()));
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode, long requestId) {
			// RESULT_OK: the orders come with onRestoreStateChange.
			if (responseCode != Consts.ResponseCode.RESULT_OK) {
				// Takes the oldest restore, on the rule that answers come in the order sent.
				IapRestore iapRestore = restoreRequests.poll();
				if (iapRestore != null) {
					iapRestore.setGalnofenException(new GalnofenException(responseCode.name()));
					iapRestore.getIapRestoreListener().onIapRestoreFailed(iapRestore);
				}
			}
		}

		@Override
		public void onRestoreStateChange(List<Security.GooglePurchase> restoredPurchases) {
			IapRestore iapRestore = restoreRequests.poll();
			if (iapRestore == null) {
				return;
			}
			for (Security.GooglePurchase purchase : restoredPurchases) {
				// Only PURCHASED orders are kept; canceled and refunded ones are skipped.
				if (purchase.purchaseState == Consts.PurchaseState.PURCHASED) {
					iapRestore.addSku(new IapRestore.Sku(getAppSku(purchase.productId), purchase.productId,
							getPurchaseResponse(purchase.purchaseState, purchase.productId, purchase.orderId, null, null, purchase.notificationId)));
				}
			}
			// Success is reported even with no skus, as when no market key is set or verification
			// failed.
			iapRestore.getIapRestoreListener().onIapRestoreSuccess(iapRestore);
		}

		@Override
		public boolean shouldConfirmNotification(String notificationId) {
			return true;
		}
	}
}
