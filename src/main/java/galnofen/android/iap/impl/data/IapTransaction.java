/*
 * Models one in-app purchase transaction: its id, SKUs, store, purchase response, state, SDK error
 * and notification ids. toJson and getFromJson convert it to and from a flat JSON object whose
 * fields are all strings, with the notification id array stored as its text, so a saved
 * transaction can be rebuilt later. State and error are kept as enum names, and getFromJson
 * restores them with valueOf.
 */
package galnofen.android.iap.impl.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IapTransaction
{

	private String transactionId;
	private String appSku;
	private String appStoreSku;
	private TransactionState transactionState;
	private String appStore;
	private String purchaseResponse;
	private SDK_ERROR sdkError;
	/**
	 * Never null after construction, because the constructor puts an empty array in place of a
	 * null argument.
	 */
	private JSONArray notificationIds;

	/**
	 * The states a transaction can be in; IapApiHelper maps only the pending, verified, failed and
	 * canceled ones onto an API purchase status.
	 */
	public static enum TransactionState
	{
		Init,
		Checkout,
		PendingVerify,
		Verified,
		PendingSuccessCallback,
		PendingFail,
		Failed,
		PendingCancel,
		Canceled,
		Complete
	}
	
	//possible error source of a transaction
	public static enum SDK_ERROR
	{
		UNDEFINED,
		OFFLINE,
		MISSING_PLUGIN,
		MISSING_SKU,
		MISSING_APPSTORE,
		IAP_NOT_AVAILABLE,
		NO_ERROR
	}

	public IapTransaction(String transactionId,
			String appSku,
			String appStoreSku,
			TransactionState transactionState,
			String appStore,
			String purchaseResponse, 
			SDK_ERROR sdkError,
			JSONArray notificationIds)
	{
		super();
		this.transactionId = transactionId;
		this.appSku = appSku;
		this.appStoreSku = appStoreSku;
		this.transactionState = transactionState;
		this.appStore = appStore;
		this.purchaseResponse = purchaseResponse;
		this.sdkError = sdkError;
		this.notificationIds = notificationIds;
		
		if(this.notificationIds == null) 
		{
			this.notificationIds = new JSONArray();
		}
	}

	public static IapTransaction getFromJson(JSONObject txJsonObj)
	{
		IapTransaction txFromJson = null;
		
		// optString with a null default gives null for a missing key, which the check below uses
		// to reject incomplete records.
		String txIdStr = txJsonObj.optString("transactionId", null);
		String appStoreStr = txJsonObj.optString("appStore", null);
		String txStateStr = txJsonObj.optString("transactionState", null);
		String skuStr = txJsonObj.optString("appSku", null);
		String appStoreSkuStr = txJsonObj.optString("appStoreSku", null);
		String purchaseResponseStr = txJsonObj.optString("purchaseResponse", null);
		String sdkErrorStr = txJsonObj.optString("sdkError", null);
		String notificationIdsStr = txJsonObj.optString("notificationIds", null);
		
		// An absent or unparseable notification id string leaves this array empty instead of
		// failing the whole record.
		JSONArray notificationIdsJsonArr = new JSONArray();
		try {
			if (notificationIdsStr != null)
				notificationIdsJsonArr = new JSONArray(notificationIdsStr);
		} catch (JSONException e) {
		}

		// Returns null unless every checked field is present; transactionId and appStoreSku are
		// not part of the check, so either may come back null.
		if (appStoreStr != null &&
				txStateStr != null &&
				skuStr != null &&
				appStoreStr != null &&
				purchaseResponseStr != null &&
				sdkErrorStr != null)
		{
			// valueOf needs the exact enum name that toJson writes; any other string throws
			// IllegalArgumentException out of this method.
			txFromJson = new IapTransaction(txIdStr, skuStr, appStoreSkuStr, TransactionState.valueOf(txStateStr), appStoreStr, purchaseResponseStr, SDK_ERROR.valueOf(sdkErrorStr), notificationIdsJsonArr);
		}

		return txFromJson;
	}

	public JSONObject toJson()
	{
		JSONObject jsonObj = null;

		try
		{
			jsonObj = new JSONObject();
			jsonObj.put("transactionId", transactionId);
			jsonObj.put("appSku", appSku);
			jsonObj.put("appStoreSku", appStoreSku);
			// Enums are stored as their names, for example Verified and NO_ERROR, and getFromJson
			// passes these names back to valueOf.
			jsonObj.put("transactionState", transactionState.toString());
			jsonObj.put("appStore", appStore);
			jsonObj.put("purchaseResponse", purchaseResponse);
			jsonObj.put("sdkError", sdkError.toString());
			// The array is written as its JSON text, so getFromJson must parse a string here
			// rather than read an array.
			jsonObj.put("notificationIds", notificationIds.toString());
		} catch (JSONException e)
		{
			// A JSONException discards the partly built object and returns null.
			return null;
		}

		return jsonObj;
	}
	
	public SDK_ERROR getSdkError() {
		return sdkError;
	}
	
	public void setSdkError(SDK_ERROR sdkError) {
		this.sdkError = sdkError;
	}
	
	public String getTransactionId()
	{
		return transactionId;
	}
	
	public String getAppSku()
	{
		return appSku;
	}

	public String getAppStoreSku()
	{
		return appStoreSku;
	}

	public TransactionState getTransactionState()
	{
		return transactionState;
	}

	public String getAppStore()
	{
		return appStore;
	}

	public String getPurchaseResponse()
	{
		return purchaseResponse;
	}

	public void setAppStore(String appStore)
	{
		this.appStore = appStore;
	}

	public void setTransactionState(TransactionState transactionState)
	{
		this.transactionState = transactionState;
	}
	
	public void setAppStoreSku(String appStoreSku)
	{
		this.appStoreSku = appStoreSku;
	}
	
	public void setPurchaseResponse(String purchaseResponse) 
	{
		this.purchaseResponse = purchaseResponse;
	}
	
	public JSONArray getNotificationIds()
	{
		return this.notificationIds;
	}

	@Override
	public String toString() 
	{
		return "   TransactionId: " + getTransactionId() + 
				"   AppSku: " + getAppSku() + 
				"   AppStoreSku: " + getAppStoreSku() + 
				"   TransactionState: " + getTransactionState().name() + 
				"   SdkError: " + getSdkError() + 
				"   PurchaseResponse: " + getPurchaseResponse() + 
				"   NotificationIds: " + this.notificationIds.toString();
	}
}
