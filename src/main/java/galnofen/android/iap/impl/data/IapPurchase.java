/*
 * Holds one purchase in progress: its transaction, the listener to notify, the module, and the
 * activity it was started from, all under an identifier made at construction. The transaction can
 * be swapped with setIapTransaction, but the module reference stays fixed.
 */
package galnofen.android.iap.impl.data;

import android.app.Activity;

import galnofen.android.extensions.IapModule;
import galnofen.android.iap.impl.plugin.interfaces.IapPurchaseListener;
import galnofen.android.util.UUIDGenerator;

public class IapPurchase {

	private IapTransaction iapTransaction;
	private IapPurchaseListener iapPurchaseListener;
	private final IapModule manager;
	private Activity activity;
	private String iapPurchaseId;

	public IapPurchase(IapTransaction iapTransaction,
			IapPurchaseListener iapPurchaseListener, IapModule manager,
			Activity activity) {
		super();
		this.iapTransaction = iapTransaction;
		this.iapPurchaseListener = iapPurchaseListener;
		this.manager = manager;
		this.activity = activity;

		// Generated once here and never reset, so the id stays the same even after
		// setIapTransaction replaces the transaction.
		this.iapPurchaseId = UUIDGenerator.generateSecureUUID();

	}

	public IapTransaction getIapTransaction() {
		return iapTransaction;
	}

	public IapPurchaseListener getIapPurchaseListener() {
		return iapPurchaseListener;
	}

	public Activity getActivity() {
		return activity;
	}

	public IapModule getManager() {
		return manager;
	}

	public String getIapPurchaseId() {
		return iapPurchaseId;
	}
	
	public void setIapTransaction(IapTransaction transaction) {
		this.iapTransaction = transaction;
	}

}
