/*
 * Handles the "iapEndTx" API method, sending a response to onIapEndTxSuccess and a failure to
 * onIapEndTxFailed on the IapApiCallback that the base class resolves, with the api and payload
 * unchanged.
 */
package galnofen.android.iap.impl.api;

import galnofen.android.core.GalnofenServices;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;

public class IapEndTxApiHandler extends BaseIapApiHandler implements
		ApiHandler {

	public IapEndTxApiHandler(GalnofenServices galnofenServices) 
	{
		super(galnofenServices);
	}

	@Override
	public String getApiMethod() {
		return "iapEndTx";
	}

	@Override
	public void handleResponse(Api api, ApiPayload apiPayload) {
		getIapApiCallback().onIapEndTxSuccess(api, apiPayload);
	}

	@Override
	public void handleFailure(Api api, ApiPayload apiPayload) {
		getIapApiCallback().onIapEndTxFailed(api, apiPayload);
	}

}
