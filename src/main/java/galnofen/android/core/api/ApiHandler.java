package galnofen.android.core.api;

import org.json.JSONObject;

/**
 * Builds the requests of one API method and takes its answers.
 */
public interface ApiHandler {

    String getApiMethod();

    ApiRequest createRequest(JSONObject params);

    /** True when a call with params would repeat the running call with runningParams. */
    boolean isSameCall(JSONObject params, JSONObject runningParams);

    /**
     * Called only when the payload ended with no error.
     */
    void handleResponse(Api api, ApiPayload apiPayload);

    /** The request to send again after a transient failure, or null to give up. */
    ApiRequest handleRetry(ApiPayload retryApiPayload);

    /**
     * Called when the error is not transient, or handleRetry returned null.
     */
    void handleFailure(Api api, ApiPayload apiPayload);
}
