package galnofen.android.core.api;

import galnofen.android.util.JsonHelper;

import org.json.JSONObject;

/**
 * One call: its method and params, then the server's answer or error, and its retry state.
 * Once answered, the params are the request's params with the answer's over them.
 */
public class ApiPayload {

    /**
     * With BaseApiHandler, a call is sent at most 3 times.
     */
    public static final int DEFAULT_ATTEMPTS = 3;
    /**
     * In seconds. The same delay is used before every retry unless a handler changes it.
     */
    public static final int DEFAULT_NEXT_ATTEMPT = 5;

    private final String apiMethod;
    private ApiParams apiParams;
    private ApiError apiError;
    private int attemptsRemaining = DEFAULT_ATTEMPTS;
    private int nextAttempt = DEFAULT_NEXT_ATTEMPT;

    public ApiPayload(String apiMethod, JSONObject params) {
        this.apiMethod = apiMethod;
        this.apiParams = new ApiParams(params);
    }

    public String getApiMethod() {
        return apiMethod;
    }

    public ApiParams getApiParams() {
        return apiParams;
    }

    /** Puts the server's answer over the request's params. */
    public void setResult(JSONObject result) {
        // A key in both takes the answer's value. Clearing the error marks the call as succeeded.
        this.apiParams = new ApiParams(JsonHelper.mergeJSONObject(apiParams.getParams(), result));
        this.apiError = null;
    }

    public ApiError getApiError() {
        return apiError;
    }

    public void setApiError(ApiError apiError) {
        this.apiError = apiError;
    }

    /** True when the last failure was transient, so sending the call again may succeed. */
    public boolean shouldRetry() {
        // False for refused calls and bad requests, which would fail again.
        return apiError != null && apiError.isTransient();
    }

    public int getAttemptsRemaining() {
        return attemptsRemaining;
    }

    public void setAttemptsRemaining(int attemptsRemaining) {
        this.attemptsRemaining = attemptsRemaining;
    }

    /**
     * Adds count. ApiManager passes -1 before each send.
     */
    public void incrementAttemptsRemaining(int count) {
        this.attemptsRemaining += count;
    }

    /** Seconds to wait before the next attempt. */
    public int getNextAttempt() {
        return nextAttempt;
    }

    public void setNextAttempt(int nextAttempt) {
        this.nextAttempt = nextAttempt;
    }
}
