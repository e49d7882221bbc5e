/*
 * Handles the "iapBeginTx" API method: a response goes to onIapBeginTxSuccess and a failure to
 * onIapBeginFailed on the IapApiCallback looked up by the base class, passing the api and payload
 * as received.
 */
package galnofen.android.iap.impl.api;

import galnofen.android.core.GalnofenServices;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;

public class IapBeginTxApiHandler extends BaseIapApiHandler implements
		ApiHandler {

	public IapBeginTxApiHandler(GalnofenServices galnofenServices) 
	{
		super(galnofenServices);
	}

	@Override
	public String getApiMethod() {
		return "iapBeginTx";
	}

	@Override
	public void handleResponse(Api api, ApiPayload apiPayload) {
		getIapApiCallback().onIapBeginTxSuccess(api, apiPayload);
	}

	@Override
	public void handleFailure(Api api, ApiPayload apiPayload) {
		getIapApiCallback().onIapBeginFailed(api, apiPayload);
	}

}
