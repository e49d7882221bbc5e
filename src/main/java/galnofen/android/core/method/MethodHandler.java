package galnofen.android.core.method;

import org.json.JSONObject;

/**
 * A method that a web view (hmi), a push (pmi), the server (smi) or an event (emi) invokes by
 * name.
 */
public interface MethodHandler {

    /**
     * webviewId identifies the web view that invoked the method.
     */
    void handleWebInvoke(JSONObject params, String webviewId);

    void handlePushInvoke(JSONObject params);

    void handleServerInvoke(JSONObject params);

    void handleEventInvoke(String event, JSONObject params);
}
