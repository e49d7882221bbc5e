/*
 * Delivers "checkAppVersion" responses to AppVersionCallback listeners, holding the notification
 * until a listener exists. The constructor registers this handler with the API registry and adds
 * it as a Galnofen callback, so onCallbackAdd sees every callback that is added later.
 * handleResponse builds a NewAppVersion from the store URL and the critical flag. If an
 * AppVersionCallback is already registered, the notification is posted through the callback
 * handler. Otherwise the call is recorded in bufferedProxy, and onCallbackAdd flushes it to the
 * next AppVersionCallback that is added.
 */
package galnofen.android.appversioncheck.impl;

import java.io.Serializable;
import java.lang.reflect.Method;

import galnofen.android.Galnofen;
import galnofen.android.appversioncheck.AppVersionCallback;
import galnofen.android.appversioncheck.NewAppVersion;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.core.callback.BufferedProxy;
import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.plugin.callbacks.CallbackChangeCallback;
import galnofen.android.util.Logger;

import org.json.JSONObject;

public class AppVersionApiHandler extends BaseApiHandler implements ApiHandler, CallbackChangeCallback {

    private static final String KEY_APPSTOREURL = "appStoreUrl";
    private static final String KEY_ISCRITICAL = "critical";
    private static final Logger logger = new Logger(AppVersionApiHandler.class);
    /**
     * Holds invocations recorded while no AppVersionCallback was registered, ready to be replayed
     * later.
     */
    private BufferedProxy bufferedProxy = new BufferedProxy(AppVersionCallback.class);
    private GalnofenServices galnofenServices;
    private GalnofenContext galnofenContext;

    public AppVersionApiHandler(GalnofenServices galnofenServices, GalnofenContext galnofenContext) {
        this.galnofenServices = galnofenServices;
        this.galnofenContext = galnofenContext;
        // Constructing the handler is enough to wire it up: it is registered for its API method
        // and for callback-add events before the constructor returns.
        this.galnofenServices.getApiHandlerRegistry().registerApiHandler(this);
        Galnofen.addCallback(this);
    }

    @Override
    public void onCallbackAdd(GalnofenCallback callback) {
        if (callback instanceof AppVersionCallback) {
            // Callbacks of other types are ignored; only an AppVersionCallback can receive the
            // recorded onNewAppVersionAvailable call.
            bufferedProxy.flushToInstance(callback);
        }
    }

    @Override
    public void onCallbackRemove(GalnofenCallback callback) {

    }

    @Override
    public String getApiMethod() {
        return "checkAppVersion";
    }

    @Override
    public void handleResponse(Api api, ApiPayload apiPayload) {
        try {
            JSONObject params = apiPayload.getApiParams().getParams();
            // getString throws when appStoreUrl is absent, which lands in the outer catch: the
            // problem is logged at debug level and no callback is made. A missing "critical"
            // defaults to false.
            final String appStoreUrl = params.getString(KEY_APPSTOREURL);
            final boolean isCritical = params.optBoolean(KEY_ISCRITICAL, false);
            final NewAppVersion newAppVersion = new NewAppVersion(isCritical, appStoreUrl, galnofenContext.getContext());
            if (galnofenServices.getCallbackCenter().hasCallback(AppVersionCallback.class)) {
                // Posting runs the callback through the callback handler rather than on the thread
                // that delivered the response, and the callback is looked up again when the task
                // runs.
                galnofenServices.getCallbackHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        galnofenServices.getCallbackCenter().getCallback(AppVersionCallback.class)
                                .onNewAppVersionAvailable(newAppVersion);
                    }
                });
            } else {
                try {
                    // The Method object is looked up reflectively so bufferedProxy can store the
                    // call with its Serializable arguments and invoke it on a real instance later.
                    Method method = AppVersionCallback.class.getMethod("onNewAppVersionAvailable",
                            NewAppVersion.class);
                    Serializable[] args = { newAppVersion };
                    bufferedProxy.cacheInvocation(method, args);
                } catch (Exception e) {
                    logger.w(e);
                }

            }
        } catch (Exception e) {
            logger.d(e);
        }

    }

    /**
     * Failed version checks produce no callback and nothing is buffered.
     */
    @Override
    public void handleFailure(Api api, ApiPayload apiPayload) {

    }
}
