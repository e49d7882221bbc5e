/*
 * Callbacks a plugin uses to report a purchase's outcome: failure with an exception, success, or
 * cancellation.
 */
package galnofen.android.iap.impl.plugin.interfaces;

import galnofen.android.iap.impl.IapException;
import galnofen.android.iap.impl.data.IapPurchase;

public interface IapPurchaseListener {

	void onIapFailed(IapPurchase iapPurchase, IapException iapException);

	void onIapSuccess(IapPurchase iapPurchase);
	
	void onIapCanceled(IapPurchase iapPurchase);

}
