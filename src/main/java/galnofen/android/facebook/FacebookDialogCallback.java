package galnofen.android.facebook;

import android.os.Bundle;

import galnofen.android.core.callback.GalnofenCallback;

import org.json.JSONObject;

/**
 * The answer of a Facebook dialog, with the caller's cargo.
 */
public interface FacebookDialogCallback extends GalnofenCallback {

    void onFacebookDialogResponse(Bundle response, JSONObject cargo);

    /**
     * A cancelled dialog brings no exception, only the caller's cargo.
     */
    void onFacebookDialogCancel(JSONObject cargo);

    /**
     * A failed dialog, kept apart from a cancel.
     */
    void onFacebookDialogFail(Exception exception, JSONObject cargo);
}
