/*
 * Builds one instance of each shared service and hands out the same instance from every getter.
 * The registries, callback center, main-thread handler, scheduler and activity tracker are made by
 * field initialisers. Store, CheckList, Envars and ApiManager are made in the constructor from
 * those fields and the context, after the initialisers have run.
 */
package galnofen.android.core;

import android.os.Handler;
import android.os.Looper;

import galnofen.android.core.api.ApiHandlerRegistry;
import galnofen.android.core.api.ApiManager;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.messages.MessageHandlerRegistry;
import galnofen.android.core.method.MethodHandlerRegistry;
import galnofen.android.core.services.CheckList;
import galnofen.android.core.services.Envars;
import galnofen.android.core.services.Store;

import org.json.JSONObject;

/**
 * The services Galnofen's parts share. User callbacks are posted to the callback handler, which
 * runs on the main thread.
 */
public class GalnofenServices {

    private final Store store;
    private final CheckList checkList;
    private final CallbackCenter callbackCenter = new CallbackCenter();
    /**
     * Bound to the main looper, so a Runnable posted from any thread runs on the main thread.
     */
    private final Handler callbackHandler = new Handler(Looper.getMainLooper());
    private final Envars envars;
    private final ApiHandlerRegistry apiHandlerRegistry = new ApiHandlerRegistry();
    private final ApiManager apiManager;
    private final MessageHandlerRegistry messageHandlerRegistry = new MessageHandlerRegistry();
    private final MethodHandlerRegistry methodHandlerRegistry = new MethodHandlerRegistry();
    /**
     * This field is declared after callbackHandler, so the handler is already set when the
     * scheduler receives it; main-thread tasks share the callbacks' queue.
     */
    private final TaskScheduler taskScheduler = new TaskScheduler(callbackHandler);
    private final ActivityLifecycleHandler activityLifecycleHandler = new ActivityLifecycleHandler();

    /**
     * @param bundledEnvars the "envars" section of the bundled configuration (may be null)
     */
    public GalnofenServices(GalnofenContext context, JSONObject bundledEnvars) {
        // Built on the context's application-level Context, the same one GalnofenContext uses for
        // its own Store.
        store = new Store(context.getContext());
        checkList = new CheckList(store);
        // Envars is built after store is assigned, and the callback center already exists because
        // field initialisers run before this body.
        envars = new Envars(store, callbackCenter, bundledEnvars);
        // Both registries come from field initialisers, so they are non-null when ApiManager
        // receives them.
        apiManager = new ApiManager(apiHandlerRegistry, messageHandlerRegistry, context);
    }

    public Store getStore() { return store; }

    public CheckList getCheckList() { return checkList; }

    public CallbackCenter getCallbackCenter() { return callbackCenter; }

    public Handler getCallbackHandler() { return callbackHandler; }

    public Envars getEnvars() { return envars; }

    public ApiHandlerRegistry getApiHandlerRegistry() { return apiHandlerRegistry; }

    public ApiManager getApiManager() { return apiManager; }

    public MessageHandlerRegistry getMessageHandlerRegistry() { return messageHandlerRegistry; }

    public MethodHandlerRegistry getMethodHandlerRegistry() { return methodHandlerRegistry; }

    public TaskScheduler getTaskScheduler() { return taskScheduler; }

    public ActivityLifecycleHandler getActivityLifecycleHandler() { return activityLifecycleHandler; }
}
