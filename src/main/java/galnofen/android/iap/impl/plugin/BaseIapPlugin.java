/*
 * Base class for in-app purchase plugins. It keeps one map from ids to pending purchases, and it
 * translates between app skus and store skus through the "mappings" entry of the plugin's "sku"
 * envars object. A subclass calls prepareIap first. When that returns true, the subclass registers
 * the purchase under the store's request id with addIapRequest, then looks it up and removes it
 * when the store answers. When prepareIap returns false, it has already notified the purchase
 * listener. loadIapPurchases fills the same map from the module, keyed by transaction id.
 */
package galnofen.android.iap.impl.plugin;

import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.extensions.IapModule;
import galnofen.android.iap.impl.IapAppStoreSkuNotAvailableException;
import galnofen.android.iap.impl.IapPaymentNotAllowedException;
import galnofen.android.iap.impl.data.IapPurchase;
import galnofen.android.iap.impl.data.IapTransaction;
import galnofen.android.iap.impl.plugin.interfaces.IapPlugin;
import galnofen.android.iap.impl.plugin.interfaces.IapPurchaseListener;
import galnofen.android.util.Logger;
import galnofen.android.util.Mappings;

import org.json.JSONException;

public abstract class BaseIapPlugin extends BasePlugin implements IapPlugin {

	private static final String KEY_SKU_MAPPINGS = "mappings";
	private static final String KEY_SKU = "sku";
	/**
	 * One map holds two kinds of key: store request ids from addIapRequest and transaction ids
	 * from loadIapPurchases. Only loadIapPurchases is synchronized; the other helpers reach the
	 * HashMap directly.
	 */
	private AtomicReference<HashMap<String, IapPurchase>> iapPurchases = new AtomicReference<HashMap<String, IapPurchase>>(new HashMap<String, IapPurchase>());
	private Logger logger = new Logger(BaseIapPlugin.class);

	@Override
	public void init() {
	}

	/**
	 * Merges the module's purchases for the named plugin into the map; an entry with an existing
	 * transaction id replaces the old one. If the module is missing, it logs at debug and leaves
	 * the map as it was.
	 */
	protected synchronized void loadIapPurchases(String iapPluginName){
		try {
			IapModule iapModule = IapModule.getModule();
			List<IapPurchase> iapReqs = iapModule.getIapPurchases(iapPluginName);
			for (IapPurchase iapRequest : iapReqs) {
				iapPurchases.get().put(iapRequest.getIapTransaction().getTransactionId(), iapRequest);
			}
		} catch (ModuleNotFoundException e) {
			logger.d(e);
		}
	}

	public boolean hasSku(String sku) {
		// Treats a null mapping result as "not configured".
		return getAppStoreSku(sku) != null;
	}

	protected void addIapRequest(String requestId, IapPurchase iapPurchase) {
		iapPurchases.get().put(requestId, iapPurchase);
	}

	protected void removeIapRequest(String requestId) {
		iapPurchases.get().remove(requestId);
	}

	protected IapPurchase getIapPurchase(String requestId) {
		return iapPurchases.get().get(requestId);
	}

	protected Map<String, IapPurchase> getIapPurchaseMap() {
		return iapPurchases.get();
	}

	public String getAppStoreSku(String userSku) {
		// Reads the mapping on every call, so envars changes take effect without reloading.
		return new Mappings(getEnvars().optJSONObject(KEY_SKU), KEY_SKU_MAPPINGS).map(userSku);
	}

	public String getAppSku(String appStoreSku) {
		ArrayList<String> skus = new Mappings(getEnvars().optJSONObject(KEY_SKU), KEY_SKU_MAPPINGS).reverseMap(appStoreSku, new ArrayList<String>());
		// Several app skus may map to the same store sku; only the first result of reverseMap is
		// returned, and null when it yields none.
		return skus.size() > 0 ? skus.get(0) : null;
	}

	protected String getAppStoreSku(IapPurchase iapPurchase) {
		IapTransaction iapTransaction = iapPurchase.getIapTransaction();
		String appStoreSku = iapTransaction.getAppStoreSku();
		String appSku = iapTransaction.getAppSku();
		/* if app didn't provide an iapSku, get appStoresku from getEnvars()'s skuMappings*/
		if (appStoreSku == null || appStoreSku.equals("")) {
			appStoreSku = getAppStoreSku(appSku);
		}
		return appStoreSku;
	}

	protected boolean prepareIap(IapPurchase iapPurchase) {
		boolean result = false;
		IapPurchaseListener iapPurchaseListener = iapPurchase.getIapPurchaseListener();
		IapTransaction iapTransaction = iapPurchase.getIapTransaction();
		/* some iap plugin uses skuMappings instead of passing a appStore sku*/
		String appStoreSku = getAppStoreSku(iapPurchase);
		if (appStoreSku == null) {
			iapTransaction.setSdkError(IapTransaction.SDK_ERROR.MISSING_SKU);
			iapPurchaseListener.onIapFailed(iapPurchase, new IapAppStoreSkuNotAvailableException("no appStore sku"));
		} else {
			iapTransaction.setAppStoreSku(appStoreSku);
			// Saved before the readiness check, so the resolved store sku is persisted even when
			// the purchase is then refused.
			iapPurchase.getManager().getIapStore().save(iapTransaction);
			if (isPurchaseReady()) {
				// Checkout is set and saved only once the sku is known and the device is ready;
				// each failure path instead sets an SDK error and calls onIapFailed.
				iapPurchase.getIapTransaction().setTransactionState(IapTransaction.TransactionState.Checkout);
				iapPurchase.getManager().getIapStore().save(iapTransaction);
				result = true;
			} else {
				iapTransaction.setSdkError(IapTransaction.SDK_ERROR.IAP_NOT_AVAILABLE);
				iapPurchaseListener.onIapFailed(iapPurchase, new IapPaymentNotAllowedException("Iap is not available"));
			}
		}
		return result;
	}

	protected boolean isPackageAvailable(String packageName) {
		boolean isSupported = false;
		PackageManager packageManager = getGalnofenContext().getContext().getPackageManager();
		try {
			// getApplicationInfo throws when the package is not installed; any exception leaves
			// the result false.
			packageManager.getApplicationInfo(packageName, 0);
			isSupported = true;
		} catch (Exception e) {
		}
		return isSupported;
	}

	protected boolean isSkuMappingsAvailable(){
		boolean result = false;
		try {
			// Unlike the mapping lookups, getJSONObject throws JSONException when "sku" is absent
			// or not an object, which yields false.
			int skuMappingsCount = (new Mappings(getEnvars().getJSONObject(KEY_SKU), KEY_SKU_MAPPINGS)).getAllKeys().size();
			if (skuMappingsCount > 0) {
				result = true;
			}
		} catch (JSONException e) {
			logger.d(e);
		}
		return result;
	}

	@Override
	public void confirmPurchase(IapTransaction iapTransaction) {
	}

}
