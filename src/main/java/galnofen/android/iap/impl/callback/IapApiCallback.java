/*
 * Callback contract for the outcome of the IAP API calls: the begin, end and acknowledge calls
 * each have one success method and one failure method, and each method receives the api and the
 * payload.
 */
package galnofen.android.iap.impl.callback;

import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.callback.GalnofenCallback;

public interface IapApiCallback extends GalnofenCallback {

	public void onIapAckTxSuccess(Api api, ApiPayload apiPayload);
	
	public void onIapAckTxFailed(Api api, ApiPayload apiPayload);
	
	public void onIapEndTxSuccess(Api api, ApiPayload apiPayload);
	
	public void onIapEndTxFailed(Api api, ApiPayload apiPayload);

	public void onIapBeginTxSuccess(Api api, ApiPayload apiPayload);

	public void onIapBeginFailed(Api api, ApiPayload apiPayload);
}
