/*
 * Registers the app for Google push using sender ids from envars, stores the token it gets, and
 * reports token changes to the backend through two API handlers. A token waiting to be sent is
 * saved in the Store under the handler's method name, "setPushToken" or "unsetPushToken". Each
 * handler's start reads that entry and sends it, and a successful response deletes it, so an
 * unsent token goes out again at the next start, including the one in init. Lifecycle callbacks
 * track whether an activity is live in canHandle. onCreate routes a push that launched the
 * activity through handlePmi, and failed registrations are retried with a growing delay.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.GalnofenException;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiManager;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.ApiRequest;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.core.messages.MessageRouter;
import galnofen.android.core.method.MethodHandlerRouter;
import galnofen.android.core.plugin.BaseSystemPlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.core.plugin.interfaces.SystemPlugin;
import galnofen.android.core.services.Store;
import galnofen.android.pushnotification.google.GooglePushNotificationCallback;
import galnofen.android.pushnotification.google.GooglePushRegistrationException;
import galnofen.android.pushnotification.google.Service;
import galnofen.android.pushnotification.impl.google.Utility;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Plugin(version = "1.0", preload = true)
public class GooglepushPlugin extends BaseSystemPlugin implements galnofen.android.core.plugin.interfaces.Plugin, SystemPlugin, EnvarsLifecycleCallback, ActivityLifecycleCallback {

    private static final Logger log = new Logger(GooglepushPlugin.class);
    private GenericGCMRegistrationApiHandlers setPushTokenApiHandler;
    private GenericGCMRegistrationApiHandlers unsetPushTokenApiHandler;
    private final AtomicReference<ArrayList<JSONObject>> pushMessageBuffer = new AtomicReference<ArrayList<JSONObject>>(new ArrayList<JSONObject>());

    /**
     * Read by canHandlePmiFromReceiever; set true in onCreate and onStart and false in onStop and
     * onDestroy.
     */
    AtomicBoolean canHandle = new AtomicBoolean();

    /**
     * Delay before the next registration retry; it starts at 3 and grows by 3 per failure up to
     * 30, see onRegisterError.
     */
    private AtomicInteger retryBackoff = new AtomicInteger(3);

    @Override
    public void init() {
        // Both handlers send their token under the parameter name "pushToken" and use their method
        // name as the Store key of the pending token.
        setPushTokenApiHandler = new GenericGCMRegistrationApiHandlers("setPushToken", getGalnofenServices().getStore(), "pushToken");
        unsetPushTokenApiHandler = new GenericGCMRegistrationApiHandlers("unsetPushToken", getGalnofenServices().getStore(), "pushToken");
        getGalnofenServices().getApiHandlerRegistry().registerApiHandler(setPushTokenApiHandler);
        getGalnofenServices().getApiHandlerRegistry().registerApiHandler(unsetPushTokenApiHandler);
        // Starting here resends any token left in the Store by an earlier run whose API call did
        // not succeed.
        setPushTokenApiHandler.start(getGalnofenServices().getApiManager(), this);
        unsetPushTokenApiHandler.start(getGalnofenServices().getApiManager(), this);
        Utility.checkDevice(getGalnofenContext().getContext());
        Utility.checkManifest(getGalnofenContext().getContext());

    }

    @Override
    public JSONObject getDefaultEnvars() throws JSONException {
        return null;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Only a fresh launch is checked, so a recreated activity (non-null saved state) does not
        // handle the same push again.
        if (savedInstanceState == null) {
            Intent intent = activity.getIntent();
            try {

                String id = intent.getStringExtra("galnofen+push");

                Intent pushIntent = null;
                if (id != null) {
                    // The entry is removed right after it is read, so each pending push intent is
                    // handled at most once.
                    pushIntent = Service.pendingPushIntents.get(id);
                    Service.pendingPushIntents.remove(id);
                }

                if (pushIntent != null && pushIntent.getExtras() != null) {

                    NotificationManager man = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Clears every notification the app has posted, not only the one that was
                    // tapped.
                    man.cancelAll();

                    // Removing the extra stops a later read of this intent from finding the id
                    // again.
                    intent.removeExtra("galnofen+push");
                    handlePmi(JsonHelper.fromBundle(pushIntent.getExtras()));
                }

            } catch (Throwable t) {
                // Any failure while handling the launch push is logged and does not stop the
                // activity from being created.
                log.e("error", t);
            }
        }


        canHandle.set(true);
        super.onCreate(activity, savedInstanceState);
    }

    public Boolean canHandlePmiFromReceiever() {
        return canHandle.get();
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
    }

    @Override
    public void onStart(Activity activity) {
        canHandle.set(true);
        super.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        canHandle.set(false);
        super.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        canHandle.set(false);
        super.onDestroy(activity);
    }

    @Override
    public void onEnvarsUpdate() {
        try {
            // Runs on every envars load or update; register returns early when a registrationId is
            // already stored, and errors such as having no sender ids are only logged.
            register(getGalnofenContext().getContext(), getSenderIds());
        } catch (Throwable e) {
            log.d("Cannot Register GCM:" + e);
        }
    }

    @Override
    public void onEnvarsLoaded() {
        onEnvarsUpdate();
    }

    /**
     * Returns the "senderIds" envar as strings. A missing array gives an empty list, and entries
     * that fail to read are logged and skipped.
     */
    public ArrayList<String> getSenderIds() throws JSONException {
        JSONArray arr = getEnvars().optJSONArray("senderIds");
        ArrayList<String> list = new ArrayList<String>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    list.add(arr.getString(i));
                } catch (JSONException e) {
                    log.e(e);
                }

            }
        }
        return list;
    }

    /**
     * First routes an optional link found at galnofen.notification.link to the method handlers as
     * a URI. Then it sends the payload, minus its "galnofen" key, to the message handlers wrapped
     * as {"ty":"p","body":payload}. The link must be read before that key is removed, and the
     * removal changes the caller's object.
     */
    public void handlePmi(JSONObject json) {
        String stringUri = JsonHelper.traverse(json, "galnofen", "notification", "link").asString(null);
        if (stringUri != null) {
            try {
                Uri url = Uri.parse(stringUri);
                if (url != null) {
                    MethodHandlerRouter.routePmi(url, getGalnofenServices().getMethodHandlerRegistry());
                }

            } catch (Throwable e) {
                // A bad link is logged and does not stop the message from being routed below.
                log.e(e);
            }
        }

        try {
            json.remove("galnofen");
            JSONObject j = new JSONObject();
            j.put("ty", "p");
            j.put("body", json);
            MessageRouter.routeMessage(j, getGalnofenServices().getMessageHandlerRegistry());
        } catch (JSONException e) {
            log.e(e);
        }


    }


    public String getRegistrationId() {
        return (String) getGalnofenServices().getStore().get("registrationId", this);
    }

    public void register(Context context, ArrayList<String> senderIds) throws GalnofenException {
        // A stored registrationId means registration already succeeded; onUnregister clears it so
        // registration can run again.
        if (getGalnofenServices().getStore().get("registrationId", this) != null) {
            log.v("Push User already registered");
        } else {
            if (senderIds == null || senderIds.size() == 0) {
                throw new IllegalArgumentException("No senderIds");
            }

            // Joins the sender ids with commas, e.g. ["111","222"] becomes "111,222".
            StringBuilder builder = new StringBuilder(senderIds.get(0));
            for (int i = 1; i < senderIds.size(); i++) {
                builder.append(',').append(senderIds.get(i));
            }

            String flatSenderIds = builder.toString();
            log.d("Registering app " + context.getPackageName() + " of senders " + flatSenderIds);
            Service.register(context, flatSenderIds);
        }
    }

    /**
     * Saves the token as the registrationId and as the pending value of the setPushToken handler,
     * then starts that handler to send it before the callback is told.
     */
    public void onRegister(String pushToken) {
        getGalnofenServices().getStore().save("registrationId", pushToken, this);
        getGalnofenServices().getStore().save(setPushTokenApiHandler.getApiMethod(), pushToken, this, true);

        setPushTokenApiHandler.start(getGalnofenServices().getApiManager(), this);
        GooglePushNotificationCallback cb = getGalnofenServices().getCallbackCenter().getCallback(GooglePushNotificationCallback.class);
        cb.onGooglePushRegister(pushToken);
    }

    public void onRegisterError(String error) {
        // On failure the retry calls onRegisterError itself, so each failed attempt schedules
        // another with a longer delay.
        Runnable retry = new Runnable() {
            @Override
            public void run() {
                try {
                    register(getGalnofenContext().getContext(), getSenderIds());
                } catch (Exception e) {
                    log.e(e);
                    onRegisterError("Retry Error " + e.toString());
                }
            }
        };

        // The current delay is used and the next one stored: successive failures wait 3, 6, 9 and
        // so on, reaching 30 on the tenth and staying there.
        int currentBackoff = retryBackoff.get();
        retryBackoff.set(Math.min(currentBackoff + 3, 30));
        getGalnofenServices().getTaskScheduler().schedule(retry, currentBackoff, true);
    }

    public void onUnRecoverableError(String error) {
        GooglePushNotificationCallback cb = getGalnofenServices().getCallbackCenter().getCallback(GooglePushNotificationCallback.class);
        cb.onGooglePushRegistrationFail(new GooglePushRegistrationException(error));
    }

    public void onUnregister(String pushToken) {
        // Clearing the registrationId lets the next register call request a new token.
        getGalnofenServices().getStore().remove("registrationId", this);
        getGalnofenServices().getStore().save(unsetPushTokenApiHandler.getApiMethod(), pushToken, this, true);
        unsetPushTokenApiHandler.start(getGalnofenServices().getApiManager(), this);
        GooglePushNotificationCallback cb = getGalnofenServices().getCallbackCenter().getCallback(GooglePushNotificationCallback.class);
        cb.onGooglePushUnregister(pushToken);
    }

    /**
     * Sends one stored token to the backend API named by method; the set and unset flows share
     * this class and differ only in the method name.
     */
    class GenericGCMRegistrationApiHandlers extends BaseApiHandler {
        private final String method;
        private final Store store;
        private final String key;
        private int retryBackoff = 30;
        private int retryBackoffProgression = 1;

        GenericGCMRegistrationApiHandlers(String method, Store store, String key) {
            this.method = method;
            this.store = store;
            this.key = key;
        }

        public void start(ApiManager manager, Object storeContext) {
            // The pending token is read with the given store context, while handleResponse deletes
            // it with the outer plugin, so start must be given the plugin instance, as every
            // caller here does.
            String value = (String) store.get(getApiMethod(), storeContext);
            // Null or empty means nothing is pending, so no request is made.
            if (value != null && !value.equals("")) {
                try {
                    JSONObject param = new JSONObject();
                    param.putOpt(key, value);
                    manager.execute(getApiMethod(), param);
                } catch (Exception e) {
                    log.e(e);
                }
            }

        }

        @Override
        public String getApiMethod() {
            return method;
        }

        @Override
        public void handleResponse(Api api, ApiPayload apiPayload) {
            log.d("%s api success %s", getApiMethod(), api.getApiResponse());
            // Deleting the pending token marks it as delivered, so later starts do not send it
            // again.
            store.remove(getApiMethod(), GooglepushPlugin.this);
        }

        @Override
        public ApiRequest handleRetry(ApiPayload retryApiPayload) {
            // Each retry allows one more attempt and raises the next attempt value by 1, capped at
            // 30, e.g. 5 becomes 6 and 30 stays 30.
            retryApiPayload.setAttemptsRemaining(1);
            retryApiPayload.setNextAttempt(Math.min(retryApiPayload.getNextAttempt() + retryBackoffProgression, retryBackoff));
            return super.handleRetry(retryApiPayload);
        }

        @Override
        public void handleFailure(Api api, ApiPayload apiPayload) {
            // The pending token stays in the Store, so the next start of this handler sends it
            // again.
            log.d("%s api fail %s", getApiMethod(), api.getApiResponse());
        }
    }

}
