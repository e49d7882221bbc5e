package galnofen.android.iap.impl.plugin.interfaces;

import galnofen.android.core.plugin.interfaces.Plugin;
import galnofen.android.iap.impl.data.IapPurchase;
import galnofen.android.iap.impl.data.IapRestore;
import galnofen.android.iap.impl.data.IapTransaction;

/**
 * A store backend; results are delivered through the listeners carried by the request objects, not
 * return values.
 */
public interface IapPlugin extends Plugin {

	/**
	 * Starts a purchase.
	 * @param iapRequest request object having all the details about the IAP
	 *            i.e. IapID, Listener and such. the implementation needs to
	 *            call the listener with the result
	 */
	void requestPurchase(IapPurchase iapRequest);

	/**
	 * Confirms a purchase.
	 * @param iapTransaction
	 *            IAP details needed to be confirmed
	 */
	void confirmPurchase(IapTransaction iapTransaction);

	/**
	 * Restores previous purchases.
	 * @param iapRestoreRequest
	 *            request object for restore purchase
	 */
	void restorePurchase(IapRestore iapRestoreRequest);

	/**
	 * Checks whether IAP payment is available
	 * i.e. device capable of performing in app purchase.
	 * @return true if device is capable of in app purchase.
	 */
	boolean isPurchaseReady();

}
