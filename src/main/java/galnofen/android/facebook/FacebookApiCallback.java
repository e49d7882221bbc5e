package galnofen.android.facebook;

import java.util.Map;

import galnofen.android.core.callback.GalnofenCallback;

import org.json.JSONObject;

/**
 * The answer of a Graph API call, with the caller's cargo.
 */
public interface FacebookApiCallback extends GalnofenCallback {

    /**
     * Gets the answer as a map, with the cargo object the caller passed in.
     */
    void onFacebookApiResponse(Map<String, Object> response, JSONObject cargo);

    /**
     * Gets the failure instead of an answer, with the same cargo.
     */
    void onFacebookApiFail(FacebookApiException exception, JSONObject cargo);
}
