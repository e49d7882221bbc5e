/*
 * Wraps a call's JSON params and stands an empty object in for null, so getParams never returns
 * null; values are read through JsonHelper.
 */
package galnofen.android.core.api;

import galnofen.android.util.JsonHelper;

import org.json.JSONObject;

public class ApiParams {

    private final JSONObject params;

    public ApiParams(JSONObject params) {
        this.params = params == null ? new JSONObject() : params;
    }

    public JSONObject getParams() {
        return params;
    }

    public JsonHelper.Traverse getParamTraverse(String... path) {
        return JsonHelper.traverse(params, path);
    }

    public String getParamAsString(String key) {
        return getParamTraverse(key).asString();
    }
}
