/*
 * In-app purchase plugin built on Amazon's purchasing library. init registers an observer proxy
 * that receives every response. requestPurchase runs prepareIap, starts a purchase and stores the
 * IapPurchase under the returned request id; onPurchaseResponse finds it by that id, records the
 * response JSON and notifies the listener. Restores request purchase updates from the beginning
 * and follow the returned offset page by page until isMore is false. The sandbox flag reported by
 * the observer chooses which package isPurchaseReady looks for.
 */
package galnofen.android.plugins;

import android.content.Context;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.GalnofenException;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.iap.impl.IapException;
import galnofen.android.iap.impl.data.IapPurchase;
import galnofen.android.iap.impl.data.IapRestore;
import galnofen.android.iap.impl.plugin.BaseIapPlugin;
import galnofen.android.iap.impl.plugin.interfaces.IapPlugin;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin(preload = true,  version = "1.1")
public class AmazoniapPlugin extends BaseIapPlugin implements IapPlugin, galnofen.android.core.plugin.interfaces.Plugin {

	private static final String AMAZON_STORE_SDKTESTER_PACKAGE = "com.amazon.mas.test";
	private static final String AMAZON_STORE_PACKAGE = "com.amazon.venezia";
	Logger log = new Logger(AmazoniapPlugin.class);
	/**
	 * Pending restores keyed by request id; a single IapRestore moves to a new key for each
	 * further page.
	 */
	private ConcurrentHashMap<String, IapRestore> restoreRequests = new ConcurrentHashMap<String, IapRestore>();
	private AmazonPurchasingProxy amazonPurchasingProxy;

	@Override
	public void init() {
		super.init();
		amazonPurchasingProxy = new AmazonPurchasingProxy(getGalnofenContext().getContext());
		// isPurchaseReady dereferences this proxy, so init has to run before any purchase.
		PurchasingManager.registerObserver(amazonPurchasingProxy);
	}

	@Override
	public void requestPurchase(IapPurchase iapPurchase) {
		if (prepareIap(iapPurchase)) {
			String requestId = PurchasingManager.initiatePurchaseRequest(iapPurchase.getIapTransaction().getAppStoreSku());
			// The purchase is stored under the id that the response will later carry.
			addIapRequest(requestId, iapPurchase);
		}
	}

	@Override
	public void restorePurchase(IapRestore iapRestoreRequest) {
		// Offset.BEGINNING asks for every purchase update from the start of the history.
		String requestId = PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
		restoreRequests.put(requestId, iapRestoreRequest);
	}

	@Override
	public boolean isPurchaseReady() {
		// Until onSdkAvailable reports sandbox mode, the flag is false, so the store package is
		// checked; in sandbox mode the tester package is checked instead.
		return amazonPurchasingProxy.isSandboxMode() ? isPackageAvailable(AMAZON_STORE_SDKTESTER_PACKAGE) : isPackageAvailable(AMAZON_STORE_PACKAGE);
	}

	/**
	 * Receipt fields are added only when a receipt exists; a JSONException leaves whatever was
	 * already put.
	 */
	private JSONObject getPurchaseResponse(PurchaseResponse purchaseResponse) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", purchaseResponse.getUserId());
			jsonObject.put("purchaseRequestStatus", purchaseResponse.getPurchaseRequestStatus().name());
			jsonObject.put("requestId", purchaseResponse.getRequestId());
			if (purchaseResponse.getReceipt() != null) {
				jsonObject.put("itemType", purchaseResponse.getReceipt().getItemType().name());
				jsonObject.put("purchaseToken", purchaseResponse.getReceipt().getPurchaseToken());
				jsonObject.put("sku", purchaseResponse.getReceipt().getSku());
				jsonObject.put("subscriptionPeriod", purchaseResponse.getReceipt().getSubscriptionPeriod());
			}
		} catch (JSONException e) {
		}
		return jsonObject;
	}

	/**
	 * Copies the fields of the first receipt whose sku equals appStoreSku; with no match, only the
	 * request-level fields are present.
	 */
	private JSONObject getPurchaseResponse(PurchaseUpdatesResponse purchaseUpdatesResponse, String appStoreSku) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", purchaseUpdatesResponse.getUserId());
			jsonObject.put("purchaseUpdatesRequestStatus", purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus().name());
			jsonObject.put("requestId", purchaseUpdatesResponse.getRequestId());
			if (purchaseUpdatesResponse.getReceipts() != null) {
				for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
					if (receipt.getSku().equals(appStoreSku)) {
						jsonObject.put("itemType", receipt.getItemType().name());
						jsonObject.put("purchaseToken", receipt.getPurchaseToken());
						jsonObject.put("sku", receipt.getSku());
						jsonObject.put("subscriptionPeriod", receipt.getSubscriptionPeriod());
						break;
					}
				}
			}
		} catch (JSONException e) {
			log.d(e);
		}
		return jsonObject;
	}

	public class AmazonPurchasingProxy extends BasePurchasingObserver {

		private boolean isSandboxMode = false;

		public AmazonPurchasingProxy(Context context) {
			super(context);
		}

		@Override
		public void onSdkAvailable(boolean isSandboxMode) {
			log.d("SandboxMode=" + isSandboxMode);
			// Sandbox mode is known only after this callback; before it, isPurchaseReady uses the
			// default false.
			this.isSandboxMode = isSandboxMode;
		}

		@Override
		public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
			String requestId = purchaseResponse.getRequestId();
			IapPurchase iapPurchase = getIapPurchase(requestId);
			// The entry is removed before the null check, so each request id is handled at most
			// once.
			removeIapRequest(requestId);
			if (iapPurchase == null) {
				log.w("no previous record for amazon purchase response, requestId: " + requestId);
			} else {
				iapPurchase.getIapTransaction().setPurchaseResponse(getPurchaseResponse(purchaseResponse).toString());
				// Only SUCCESSFUL saves the transaction; every other status fails with the status
				// as the exception message.
				switch (purchaseResponse.getPurchaseRequestStatus()) {
				case SUCCESSFUL:
					iapPurchase.getManager().getIapStore().save(iapPurchase.getIapTransaction());
					iapPurchase.getIapPurchaseListener().onIapSuccess(iapPurchase);
					break;
				default:
					iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase, new IapException(purchaseResponse.getPurchaseRequestStatus().toString()));
				}
			}
		}

		@Override
		public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
			// Updates responses that no restorePurchase started are ignored.
			if (restoreRequests.containsKey(purchaseUpdatesResponse.getRequestId())) {
				IapRestore iapRestore = restoreRequests.get(purchaseUpdatesResponse.getRequestId());
				switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
				case SUCCESSFUL:
					for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
						String appStoreSku = receipt.getSku();
						// The app sku comes from the reverse mapping and can be null when no
						// mapping lists this store sku.
						iapRestore.addSku(new IapRestore.Sku(getAppSku(appStoreSku), appStoreSku, getPurchaseResponse(purchaseUpdatesResponse, appStoreSku)));
					}
					if (purchaseUpdatesResponse.isMore()) {
						// Paging keeps adding to the same IapRestore. With two pages, the first
						// adds its receipts and re-registers under the new request id; the second
						// adds its receipts and calls onIapRestoreSuccess with both pages' skus.
						String requestId = PurchasingManager.initiatePurchaseUpdatesRequest(purchaseUpdatesResponse.getOffset());
						restoreRequests.put(requestId, iapRestore);
						restoreRequests.remove(purchaseUpdatesResponse.getRequestId());
					} else {
						iapRestore.getIapRestoreListener().onIapRestoreSuccess(iapRestore);
						restoreRequests.remove(purchaseUpdatesResponse.getRequestId());
					}
					break;
				default:
					// A failed page reports failure with the status name, even if earlier pages
					// had already added skus.
					iapRestore.setGalnofenException(new GalnofenException(purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus().name()));
					iapRestore.getIapRestoreListener().onIapRestoreFailed(iapRestore);
					restoreRequests.remove(purchaseUpdatesResponse.getRequestId());
				}
			}
		}

		public boolean isSandboxMode() {
			return isSandboxMode;
		}
	}

}
