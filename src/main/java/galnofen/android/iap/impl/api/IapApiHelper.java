/*
 * Turns an IapTransaction into the JSON parameters sent with IAP API calls, mapping the
 * transaction's internal state onto one of the three purchase statuses the API reports. Optional
 * fields are left out when absent, so the payload carries only what the transaction holds.
 */
package galnofen.android.iap.impl.api;

import galnofen.android.iap.impl.data.IapTransaction;

import org.json.JSONException;
import org.json.JSONObject;

public class IapApiHelper {
	
	public enum API_PURCHASE_STATUS 
	{
		COMPLETED,
		FAILED,
		CANCELED
	}
	
	/**
	 * Returns null if building the object throws a JSONException; an unparseable purchase response
	 * does not count, because it is replaced by an empty object.
	 */
	public static JSONObject toApiParams(IapTransaction iapTransaction) {

		JSONObject apiParams = null;
		try {
			apiParams = new JSONObject();
			apiParams.put("txId", iapTransaction.getTransactionId());

			if (iapTransaction.getAppStore() != null) {
				apiParams.put("appStore", iapTransaction.getAppStore());
			}
			if (iapTransaction.getAppStoreSku() != null) {
				apiParams.put("appStoreSku", iapTransaction.getAppStoreSku());
			}
			apiParams.put("appSku", iapTransaction.getAppSku());
			
			try {
				apiParams.put("purchaseResponse", new JSONObject(iapTransaction.getPurchaseResponse()));
			} catch (JSONException e) {
				//purchase response is not valid JSON
				apiParams.put("purchaseResponse", new JSONObject());
			}

			// Only states that map to a status are sent: for example Init, Checkout or Complete
			// give null here, so purchaseStatus is left out.
			if (getApiPurchaseStatus(iapTransaction.getTransactionState()) != null) {
			apiParams.put("purchaseStatus",
					getApiPurchaseStatus(iapTransaction.getTransactionState()));
			}
			if (iapTransaction.getSdkError() != IapTransaction.SDK_ERROR.NO_ERROR) {
				apiParams.put("sdkError", iapTransaction.getSdkError().name());
			}
		
		} catch (JSONException e) {
			return null;
		}

		return apiParams;
	}

	public static String getApiPurchaseStatus(IapTransaction.TransactionState transactionState) {
		String purchaseStatus = null;
		switch (transactionState) {
		case PendingVerify:
		case Verified:
		case PendingSuccessCallback:
			purchaseStatus = API_PURCHASE_STATUS.COMPLETED.name();
			break;

		case PendingFail:
		case Failed:
			purchaseStatus = API_PURCHASE_STATUS.FAILED.name();
			break;

		case PendingCancel:
		case Canceled:
			purchaseStatus = API_PURCHASE_STATUS.CANCELED.name();
			break;
		}

		return purchaseStatus;
	}

}
