/*
 * Carries the payload that ApiManager sends. It is null until setApiPayload, which must be called
 * before execute.
 */
package galnofen.android.core.api;

/**
 * What ApiManager sends: one payload.
 */
public class ApiRequest {

    private ApiPayload apiPayload;

    public ApiPayload getApiPayload() {
        return apiPayload;
    }

    public void setApiPayload(ApiPayload apiPayload) {
        this.apiPayload = apiPayload;
    }
}
