/*
 * Default handler rules: requests are built over the given params, no call counts as a duplicate,
 * and the same payload is retried until its attempts are used up.
 */
package galnofen.android.core.api.handlers;

import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.ApiRequest;
import galnofen.android.util.Logger;

import org.json.JSONObject;

public abstract class BaseApiHandler implements ApiHandler {

    /**
     * The logger is named by the runtime class, so subclasses log under their own name.
     */
    protected Logger logger = new Logger(getClass());

    @Override
    public ApiRequest createRequest(JSONObject params) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setApiPayload(new ApiPayload(getApiMethod(), params == null ? new JSONObject() : params));
        return apiRequest;
    }

    @Override
    public boolean isSameCall(JSONObject params, JSONObject runningParams) {
        return false;
    }

    /** Sends the payload again while it has attempts left. */
    @Override
    public ApiRequest handleRetry(ApiPayload retryApiPayload) {
        // A retry reuses the payload, so the attempt count that ApiManager lowers on each send
        // carries over; a count at or below zero ends retries.
        if (retryApiPayload.getAttemptsRemaining() <= 0) {
            return null;
        }
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setApiPayload(retryApiPayload);
        return apiRequest;
    }
}
