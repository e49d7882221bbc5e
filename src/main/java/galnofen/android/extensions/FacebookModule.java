/*
 * Connects the app to the Facebook SDK. At boot it registers in the system callback channel so
 * that onActivityResult reaches it. login() and showDialog() open the SDK's screens with their own
 * request codes, and onActivityResult matches each result back and reports it through the session
 * or dialog callback. executeApi() checks the session and the required permissions, runs the Graph
 * request on the calling thread and answers through FacebookApiCallback. The other lifecycle
 * callbacks do nothing.
 */
package galnofen.android.extensions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.GraphApi;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.Galnofen;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.core.module.Module;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.facebook.Facebook;
import galnofen.android.facebook.FacebookApiCallback;
import galnofen.android.facebook.FacebookApiException;
import galnofen.android.facebook.FacebookDialogCallback;
import galnofen.android.facebook.FacebookSessionCallback;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * Facebook through its SDK: the session, Graph API calls and dialogs. It hears the activity's
 * results in the system channel: those of the login and dialog screens it started.
 */
public class FacebookModule implements Module, ActivityLifecycleCallback {

    private static final Logger logger = new Logger(FacebookModule.class);
    /**
     * These request codes separate this module's results from the app's own; results with any
     * other code are ignored in onActivityResult.
     */
    private static final int LOGIN_REQUEST = 0x4642;
    private static final int DIALOG_REQUEST = 0x4643;

    private CallbackCenter callbackCenter;
    /** The cargo of the dialog shown last; a dialog answers before the next one opens. */
    private JSONObject dialogCargo;

    @Override
    public void boot(Galnofen galnofen) {
        callbackCenter = galnofen.getGalnofenServices().getCallbackCenter();
        // Without this registration onActivityResult is never called, so login and dialog results
        // would go unreported.
        callbackCenter.addCallbackToSystemChannel(this);
    }

    public static FacebookModule getModule() throws ModuleNotFoundException {
        return (FacebookModule) Galnofen.getInstance().getModule(FacebookModule.class);
    }

    public void login(Activity activity, List<String> permissions, boolean publish) {
        try {
            // Null permissions become an empty list. A successful open is reported later from
            // onActivityResult, while an exception thrown here goes straight to
            // onFacebookSessionFail.
            Session.open(activity, LOGIN_REQUEST, permissions == null ? new ArrayList<String>() : permissions, publish);
        } catch (Exception e) {
            logger.e("Facebook login", e);
            callbackCenter.getCallback(FacebookSessionCallback.class).onFacebookSessionFail(e);
        }
    }

    public void logout() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.close();
        }
        // Reported even when there was no active session to close.
        callbackCenter.getCallback(FacebookSessionCallback.class).onFacebookLogout();
    }

    public boolean isLoggedIn() {
        Session session = Session.getActiveSession();
        return session != null && session.isOpened();
    }

    public void executeApi(String path, Bundle params, List<String> permissions, Facebook.HttpMethod method, JSONObject cargo) {
        FacebookApiCallback callback = callbackCenter.getCallback(FacebookApiCallback.class);
        Session session = Session.getActiveSession();
        // Without an open session no request is made, and the failure is delivered synchronously
        // with the caller's cargo.
        if (session == null || !session.isOpened()) {
            callback.onFacebookApiFail(new FacebookApiException("Not logged in to Facebook"), cargo);
            return;
        }
        // Every listed permission must already be granted; null skips the check.
        if (permissions != null && !session.getPermissions().containsAll(permissions)) {
            callback.onFacebookApiFail(new FacebookApiException("Permissions not granted: " + permissions), cargo);
            return;
        }
        try {
            // The request runs on the calling thread and passes the method as its enum name, for
            // example "POST", with the answer going to the callback with the cargo.
            callback.onFacebookApiResponse(GraphApi.request(session, path, params, method.name()), cargo);
        } catch (FacebookException e) {
            callback.onFacebookApiFail(new FacebookApiException(e), cargo);
        }
    }

    public void showDialog(Activity activity, String action, Bundle params, JSONObject cargo) {
        // Stored before the dialog opens; a second showDialog() before the first answers replaces
        // it, and both results then carry the newer cargo.
        dialogCargo = cargo;
        try {
            FacebookActivity.showDialog(activity, DIALOG_REQUEST, action, params);
        } catch (Exception e) {
            logger.e("Facebook dialog", e);
            callbackCenter.getCallback(FacebookDialogCallback.class).onFacebookDialogFail(e, cargo);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == LOGIN_REQUEST) {
            FacebookSessionCallback callback = callbackCenter.getCallback(FacebookSessionCallback.class);
            try {
                // A non-null result from the SDK counts as logged in; null counts as a canceled
                // login.
                if (Session.onActivityResult(resultCode, data) != null) {
                    callback.onFacebookLogin();
                } else {
                    callback.onFacebookCancelLogin();
                }
            } catch (FacebookException e) {
                callback.onFacebookSessionFail(e);
            }
        } else if (requestCode == DIALOG_REQUEST) {
            FacebookDialogCallback callback = callbackCenter.getCallback(FacebookDialogCallback.class);
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK and no data, an empty Bundle is passed so the callback still gets
                // a bundle.
                callback.onFacebookDialogResponse(data == null ? new Bundle() : data.getExtras(), dialogCargo);
            } else {
                // Any result code other than RESULT_OK, such as RESULT_CANCELED, is reported as a
                // cancel.
                callback.onFacebookDialogCancel(dialogCargo);
            }
        }
    }

    /**
     * The remaining lifecycle events are required by ActivityLifecycleCallback but unused here.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onStart(Activity activity) { }

    @Override
    public void onRestart(Activity activity) { }

    @Override
    public void onResume(Activity activity) { }

    @Override
    public void onPause(Activity activity) { }

    @Override
    public void onStop(Activity activity) { }

    @Override
    public void onDestroy(Activity activity) { }
}
