/*
 * Handles the "iapAckEndTx" API method, forwarding a response to onIapAckTxSuccess and a failure
 * to onIapAckTxFailed on the callback found by the base class, with the api and payload passed
 * through unchanged.
 */
package galnofen.android.iap.impl.api;

import galnofen.android.core.GalnofenServices;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;

public class IapAckEndTxApiHandler extends BaseIapApiHandler implements
		ApiHandler {

	public IapAckEndTxApiHandler(GalnofenServices galnofenServices) {
		super(galnofenServices);
	}

	@Override
	public String getApiMethod() {
		return "iapAckEndTx";
	}

	@Override
	public void handleResponse(Api api, ApiPayload apiPayload) {
		getIapApiCallback().onIapAckTxSuccess(api, apiPayload);
	}

	@Override
	public void handleFailure(Api api, ApiPayload apiPayload) {
		getIapApiCallback().onIapAckTxFailed(api, apiPayload);		
	}

}
