/*
 * Persists purchase transactions as JSON strings in the shared Store, keyed by transaction id,
 * passing this instance as the last argument of each Store call. get parses an entry back and
 * returns null on any failure. getAll drops those nulls, and getTransactions filters getAll by the
 * transaction's app store name.
 */
package galnofen.android.iap.impl.store;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.core.services.Store;
import galnofen.android.iap.impl.data.IapTransaction;
import galnofen.android.util.Logger;

import org.json.JSONObject;

public class IapStore {

	private Store store;

	public IapStore(Store store) {
		this.store = store;
	}

	public void save(IapTransaction iapTransaction) {
		store.save(iapTransaction.getTransactionId(), iapTransaction.toJson().toString(), this);
	}
	
	public void remove(IapTransaction iapTransaction) {
		store.remove(iapTransaction.getTransactionId(), this);
	}
	
	public IapTransaction get(String transactionId) {
		IapTransaction iapTransaction = null;
		try {
			// Any exception from the lookup, the cast or the JSON parsing is logged as a warning
			// and turns into a null result.
			String value = (String) store.get(transactionId, this);
			JSONObject jsonObject = new JSONObject(value);
			iapTransaction = IapTransaction.getFromJson(jsonObject);
		} catch (Exception e) {
			(new Logger(getClass())).w(e);
		}
		return iapTransaction;
	}
	
	public List<IapTransaction> getAll(){
		List<IapTransaction> iapTransactions = new ArrayList<IapTransaction>();
		List<String> keys = store.getKeys(this);
		for (String key : keys) {
			IapTransaction iapTransaction = get(key);
			if (iapTransaction != null) {
				iapTransactions.add(iapTransaction);
			}
		}
		return iapTransactions;
	}
	
	public List<IapTransaction> getTransactions(String iapPluginName) {
		List<IapTransaction> iapTransactions = new ArrayList<IapTransaction>();
		List<IapTransaction> iapTxs = getAll();
		for (IapTransaction iapTx : iapTxs) {
			// The plugin name is compared with getAppStore exactly, case included.
			if (iapTx.getAppStore().equals(iapPluginName)) {
				iapTransactions.add(iapTx);
			}
		}
		return iapTransactions;
	}
	
}
