/*
 * Handles the "iapReportRestore" API method. Unlike the begin, end and acknowledge handlers, it
 * calls no IapApiCallback and only writes a debug message for success or failure.
 */
package galnofen.android.iap.impl.api;

import galnofen.android.core.GalnofenServices;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;

public class IapReportRestoreApiHandler extends BaseIapApiHandler implements
		ApiHandler {

	public IapReportRestoreApiHandler(GalnofenServices galnofenServices) {
		super(galnofenServices);
	}

	@Override
	public String getApiMethod() {
		return "iapReportRestore";
	}

	@Override
	public void handleResponse(Api api, ApiPayload apiPayload) {
		logger.d("api success");
	}

	@Override
	public void handleFailure(Api api, ApiPayload apiPayload) {
		logger.d("api fail");
	}

}
