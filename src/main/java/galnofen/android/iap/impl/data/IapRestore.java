/*
 * Collects the result of restoring past purchases: a status, the restored SKUs, the listener and
 * module involved, and an exception when the restore failed. Callers add each SKU with addSku and
 * set the status. They then read the result either as a JSON array of SKU objects through
 * getSkuJSONArray or as a callback parameter map through getParams, whose contents depend on the
 * status.
 */
package galnofen.android.iap.impl.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import galnofen.android.GalnofenException;
import galnofen.android.extensions.IapModule;
import galnofen.android.iap.impl.plugin.interfaces.IapRestoreListener;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IapRestore 
{
	public enum RestoreStatus 
	{
		COMPLETED,
		FAILED;
	}
	
	/**
	 * Null until setRestoreStatus is called; getParams reads its name, so the status must be set
	 * before getParams runs.
	 */
	private RestoreStatus restoreStatus;
	/**
	 * Kept in insertion order; getSkus returns this same list, so changes made through it show up
	 * in both JSON outputs.
	 */
	private List<Sku> skus = new ArrayList<Sku>();
	
	private final IapRestoreListener iapRestoreListener;
	private final IapModule manager;
	/**
	 * May be null at construction and set later; getParams reads it only for a FAILED restore.
	 */
	private GalnofenException galnofenException;

	public IapRestore(
			IapRestoreListener iapRestoreListener, 
			IapModule manager,
			GalnofenException galnofenException) 
	{
		super();
		this.iapRestoreListener = iapRestoreListener;
		this.manager = manager;
		this.galnofenException = galnofenException;
	}

	public RestoreStatus getRestoreStatus() 
	{
		return restoreStatus;
	}
	
	public void setRestoreStatus(RestoreStatus restoreStatus) 
	{
		this.restoreStatus = restoreStatus;
	}
	
	public GalnofenException getGalnofenException() {
		return galnofenException;
	}
	
	public void setGalnofenException(GalnofenException galnofenException) {
		this.galnofenException = galnofenException;
	}

	public IapModule getManager() 
	{
		return manager;
	}

	public IapRestoreListener getIapRestoreListener() 
	{
		return iapRestoreListener;
	}
	
	public void addSku(Sku sku) 
	{
		skus.add(sku);
	}
	
	public List<Sku> getSkus() 
	{
		return skus;
	}
	
	/**
	 * Each entry is a full SKU object from Sku.toJson; for example, two added SKUs give an array
	 * of two objects in the order they were added.
	 */
	public JSONArray getSkuJSONArray() 
	{
		JSONArray skuJSONArray = new JSONArray();
		for(Sku sku : skus)
		{
			skuJSONArray.put( sku.toJson() );
		}
		
		return skuJSONArray;
	}
	
	/**
	 * A COMPLETED restore gives restoreResponses, one purchase response per SKU in the order they
	 * were added. A FAILED restore gives "error" and needs galnofenException to be non-null.
	 */
	public HashMap<String, Object> getParams() 
	{
		HashMap<String, Object> callbackParams = new HashMap<String, Object>();
		callbackParams.put("restoreStatus", getRestoreStatus().name());
		
		if(getRestoreStatus() == RestoreStatus.COMPLETED)
		{
			JSONArray restoreResponsesJSONArray = new JSONArray();
			for(Sku sku : getSkus()) 
			{
				// Only each SKU's stored purchase response goes in, not its app SKU or store SKU.
				restoreResponsesJSONArray.put(sku.getPurchaseResponse());
			}
			callbackParams.put("restoreResponses", restoreResponsesJSONArray);
		}
		else if(getRestoreStatus() == RestoreStatus.FAILED)
		{
			callbackParams.put("error", galnofenException.toString());
		}
		
		return callbackParams;
	}
	
	/**
	 * One restored product: the app's SKU, the store's SKU and the purchase response reported for
	 * it.
	 */
	public static class Sku
	{
		private String appSku;
		private String appStoreSku;
		private JSONObject purchaseResponse;
		
		public Sku(String appSku, String appStoreSku, JSONObject purchaseResponse) {
			super();
			this.appSku = appSku;
			this.appStoreSku = appStoreSku;
			this.purchaseResponse = purchaseResponse;
		}
		
		public String getAppSku() {
			return appSku;
		}
		
		public void setAppSku(String appSku) {
			this.appSku = appSku;
		}
		
		public String getAppStoreSku() {
			return appStoreSku;
		}
		
		public void setAppStoreSku(String appStoreSku) {
			this.appStoreSku = appStoreSku;
		}
		
		public JSONObject getPurchaseResponse() {
			return purchaseResponse;
		}
		
		public void setPurchaseResponse(JSONObject purchaseResponse) {
			this.purchaseResponse = purchaseResponse;
		}
		
		/**
		 * With org.json, putting a null value leaves the key out, and a JSONException is only
		 * logged, so the returned object may hold fewer than three keys.
		 */
		public JSONObject toJson()
		{
			JSONObject json = new JSONObject();
			
			try {
				json.put("purchaseResponse", this.purchaseResponse);
				json.put("appSku", this.appSku);
				json.put("appStoreSku", this.appStoreSku);
			} catch (JSONException e) 
			{
				Logger.getLogger(IapRestore.class).d(e);
			}
			
			return json;
		}
		
	}

}
