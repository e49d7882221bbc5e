/*
 * Holds the SDK's single instance, which the first onCreate creates and boots, and forwards the
 * app activity's lifecycle calls to the callback center. The constructor parses the
 * configuration's bundled JSON, builds the context and services from its "envars" and sets the
 * shared API URL map from its "apiUrls". boot then registers the init handler, the built-in
 * message and API handlers, the plugins, mediation and the modules, announces plugins and envars,
 * marks the instance ready, broadcasts the init intent and sends init and checkAppVersion. The
 * init answer sets authorization, stores the app status, updates the envars and then posts a check
 * for plugin messages. While no instance exists, the static entry points log and return, or give
 * null or an empty default.
 */
package galnofen.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import galnofen.android.appversioncheck.impl.AppVersionApiHandler;
import galnofen.android.core.ConnectivityWatcher;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiParams;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.InitApiHandler;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.Channel;
import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.configuration.Configuration;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.core.intent.GalnofenInitIntent;
import galnofen.android.core.intent.InstallReferralReceiver;
import galnofen.android.core.mediation.MediationManager;
import galnofen.android.core.module.Module;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.PluginMangerLifeCycleCallback;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.core.plugin.interfaces.MessagesPlugin;
import galnofen.android.core.services.DeviceId;
import galnofen.android.crashreport.impl.CrashReport;
import galnofen.android.downloadManager.DownloadManager;
import galnofen.android.extensions.AppEventModule;
import galnofen.android.extensions.AppStateModule;
import galnofen.android.extensions.FacebookModule;
import galnofen.android.extensions.IapModule;
import galnofen.android.message.impl.TextMessageHandler;
import galnofen.android.message.impl.UntypedMessageHandler;
import galnofen.android.pushnotification.impl.handler.PushMessageHandler;
import galnofen.android.util.Logger;
import galnofen.android.virtualstore.VirtualStore;
import galnofen.android.virtualstore.impl.message.ProductMessageHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's facade. The app's activity hands it its lifecycle; the first onCreate boots the SDK.
 * <p>
 * The Configuration is the class named by the manifest's application meta-data
 * "galnofen.configuration", created with its no-arg constructor.
 */
public class Galnofen {

    /**
     * The meta-data value must be a fully qualified class name; loadConfiguration throws when it
     * is absent.
     */
    public static final String CONFIGURATION_META_DATA = "galnofen.configuration";
    /**
     * Java system property which, when set, replaces the API URLs of the bundled configuration
     * (runs and tests point it at the local server stand-in).
     */
    public static final String API_URL_PROPERTY = "galnofen.apiUrl";

    private static final Logger logger = new Logger(Galnofen.class);
    /**
     * volatile so other threads reading getInstance or isReady see the instance once onCreate has
     * set it.
     */
    private static volatile Galnofen instance;

    /**
     * Set only at the end of boot, after plugins, modules and announcements and just before init
     * is sent; isReady reads it.
     */
    private volatile boolean ready;
    private final GalnofenContext galnofenContext;
    private final GalnofenServices galnofenServices;
    private PluginManager pluginManager;
    private MediationManager mediationManager;
    /**
     * Keyed by each module's concrete class in boot order; getModule needs that exact class, so
     * asking by a superclass or interface finds nothing.
     */
    private final Map<Class<?>, Module> modules = new LinkedHashMap<Class<?>, Module>();
    private GalnofenCallback appCallback;
    private DownloadManager downloadManager;

    /**
     * An unparseable bundled configuration is logged and replaced by an empty object, so "envars"
     * and "apiUrls" are then null.
     */
    private Galnofen(Context context, Configuration configuration) {
        JSONObject bundle;
        try {
            bundle = new JSONObject(configuration.getBundleConfiguration());
        } catch (Exception e) {
            logger.e("bad bundled configuration", e);
            bundle = new JSONObject();
        }
        galnofenContext = new GalnofenContext(context, configuration);
        galnofenServices = new GalnofenServices(galnofenContext, bundle.optJSONObject("envars"));
        // Static call: it replaces the URL map that Api holds for the whole process.
        setApiUrls(bundle.optJSONObject("apiUrls"));
    }

    /**
     * The modules, booted in this order after the core and the plugins.
     */
    private Module[] createModules() {
        return new Module[] {
                new AppEventModule(),
                new AppStateModule(),
                new FacebookModule(),
                new IapModule(),
        };
    }

    /**
     * Boot: the init gate, the parts' handlers, the plugins, mediation, the modules; then the
     * plugins and the envars are announced and init is sent.
     */
    private void boot() {
        final GalnofenServices services = galnofenServices;
        CallbackCenter callbackCenter = services.getCallbackCenter();
        Channel system = callbackCenter.getChannelManager().getSystemChannel();
        // The init handler is subclassed so onInitAnswer runs before the standard init handling of
        // each answer.
        services.getApiHandlerRegistry().registerApiHandler(new InitApiHandler(services.getApiHandlerRegistry(),
                services.getApiManager(), services.getCheckList(), galnofenContext) {
            @Override
            public void handleResponse(Api api, ApiPayload apiPayload) {
                onInitAnswer(apiPayload.getApiParams());
                super.handleResponse(api, apiPayload);
            }
        });
        // The parts' own API and message handlers (push messages, app version, crash reports)
        // are made here, after the init gate.
        new AppVersionApiHandler(services, galnofenContext);
        services.getMessageHandlerRegistry().registerMessageHandler(new TextMessageHandler(services));
        services.getMessageHandlerRegistry().registerMessageHandler(new UntypedMessageHandler(services));
        new ConnectivityWatcher(galnofenContext, callbackCenter);
        downloadManager = new DownloadManager(galnofenContext, services);
        CrashReport.init(galnofenContext, services);
        PushMessageHandler pushMessageHandler = new PushMessageHandler(services);
        services.getMessageHandlerRegistry().registerMessageHandler(pushMessageHandler);
        callbackCenter.addCallbackToSystemChannel(pushMessageHandler);
        services.getMessageHandlerRegistry().registerMessageHandler(new ProductMessageHandler(services));
        callbackCenter.addCallbackToSystemChannel(new VirtualStore(services));
        // Plugins load after the built-in handlers and before mediation, which is built from the
        // loaded plugin manager.
        pluginManager = new PluginManager(this, services.getEnvars());
        pluginManager.load();
        callbackCenter.addCallbackToSystemChannel(new InstallReferralReceiver());
        mediationManager = new MediationManager(pluginManager, services.getEnvars());
        // Each module is put in the map before its boot runs, so during its own boot getModule can
        // already find it.
        for (Module module : createModules()) {
            modules.put(module.getClass(), module);
            module.boot(this);
        }
        // Fired only after the plugins and modules are in place, so listeners registered during
        // boot on the system channel receive them.
        callbackCenter.getCallback(PluginMangerLifeCycleCallback.class, system).onPluginManagerUpdated();
        callbackCenter.getCallback(EnvarsLifecycleCallback.class, system).onEnvarsLoaded();
        // Set before the broadcast and the init request, so code reacting to either sees isReady
        // as true.
        ready = true;
        galnofenContext.getContext().sendBroadcast(new GalnofenInitIntent(galnofenContext));
        // init goes out with no parameters; its answer comes back through the handler registered
        // at the start of boot.
        executeApi("init", null);
        // If the package info can't be read, the failure is logged and only the version check is
        // skipped; init has already been sent.
        try {
            Context context = galnofenContext.getContext();
            executeApi("checkAppVersion", new JSONObject().put("appVersion",
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /** The init answer: whether the key was accepted, the app status, and the envars. */
    private void onInitAnswer(ApiParams answer) {
        // A missing "authorized" flag counts as not authorized.
        galnofenContext.setApplicationAuthorized(answer.getParams().optBoolean("authorized", false));
        String appStatus = answer.getParamAsString("appStatus");
        if (appStatus != null) {
            galnofenServices.getStore().save("appStatus", appStatus, Galnofen.class, true);
        }
        // When this yields null, the current envars stay as they were.
        JSONObject envars = answer.getParamTraverse("envars").asJSONObject();
        if (envars != null) {
            galnofenServices.getEnvars().update(envars);
        }
        // Posted to the callback handler, so the plugin message checks run later on that handler
        // rather than inside the handling of this answer.
        galnofenServices.getCallbackHandler().post(new Runnable() {
            @Override
            public void run() {
                checkMessages();
            }
        });
    }

    /** The plugins that keep messages of their own (rewards) check for them once init has answered. */
    private void checkMessages() {
        // A GalnofenException is logged and ends the loop, so the plugins after the one that
        // failed are not checked.
        try {
            for (MessagesPlugin plugin : pluginManager.<MessagesPlugin>getPlugins(MessagesPlugin.class)) {
                plugin.checkMessages();
            }
        } catch (GalnofenException e) {
            logger.w(e);
        }
    }

    private static void setApiUrls(JSONObject apiUrls) {
        // When the property is set, the bundled map is ignored and replaced by a single key "_"
        // listing just that URL.
        String url = System.getProperty(API_URL_PROPERTY);
        if (url != null) {
            apiUrls = new JSONObject();
            try {
                apiUrls.put("_", new JSONArray().put(url));
            } catch (Exception e) {
                logger.e(e);
            }
        }
        Map<String, List<URI>> map = new HashMap<String, List<URI>>();
        if (apiUrls != null) {
            Iterator<String> it = apiUrls.keys();
            while (it.hasNext()) {
                String key = it.next();
                JSONArray array = apiUrls.optJSONArray(key);
                List<URI> list = new ArrayList<URI>();
                // A key whose value is not an array maps to an empty list; a bad URL is logged and
                // left out while the rest of its list is kept.
                for (int i = 0; array != null && i < array.length(); i++) {
                    try {
                        list.add(URI.create(array.getString(i)));
                    } catch (Exception e) {
                        logger.e("bad url", e);
                    }
                }
                map.put(key, list);
            }
        }
        // With no URLs at all, Api receives an empty map.
        Api.setUrlMap(map);
    }

    /**
     * Throws when the meta-data is missing; the class needs a public no-arg constructor and must
     * be a Configuration, otherwise newInstance or the cast throws, and onCreate catches and logs
     * every one of these.
     */
    private static Configuration loadConfiguration(Context context) throws Exception {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String className = info.metaData == null ? null : info.metaData.getString(CONFIGURATION_META_DATA);
        if (className == null) {
            throw new GalnofenException("the manifest names no " + CONFIGURATION_META_DATA);
        }
        return (Configuration) Class.forName(className).newInstance();
    }

    public static Galnofen getInstance() {
        return instance;
    }

    /** True once the SDK has booted; false before. */
    public static boolean isReady() {
        return instance != null && instance.ready;
    }

    private static ActivityLifecycleCallback lifecycle() {
        // Callers check that instance is not null first.
        return instance.galnofenServices.getCallbackCenter().getCallback(ActivityLifecycleCallback.class);
    }

    /**
     * Boot happens once. If loading the configuration or the constructor fails, instance stays
     * null and the next onCreate tries again; if boot itself fails, instance stays set with ready
     * false and no retry.
     */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        if (instance == null) {
            try {
                instance = new Galnofen(activity, loadConfiguration(activity));
                // The current activity is set before boot so it is already in place while boot
                // runs.
                instance.galnofenServices.getActivityLifecycleHandler().setCurrentActivity(activity);
                instance.boot();
            } catch (Exception e) {
                logger.e("Galnofen failed to boot", e);
            }
        }
        if (instance != null) {
            // Each onCreate, including the one that booted, makes this activity current and
            // forwards the event.
            instance.galnofenServices.getActivityLifecycleHandler().setCurrentActivity(activity);
            lifecycle().onCreate(activity, savedInstanceState);
        }
    }

    public static void onStart(Activity activity) {
        if (instance != null) {
            lifecycle().onStart(activity);
        }
    }

    public static void onRestart(Activity activity) {
        if (instance != null) {
            lifecycle().onRestart(activity);
        }
    }

    public static void onResume(Activity activity) {
        if (instance != null) {
            // The activity coming back to the front becomes current again.
            instance.galnofenServices.getActivityLifecycleHandler().setCurrentActivity(activity);
            lifecycle().onResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        if (instance != null) {
            lifecycle().onPause(activity);
        }
    }

    public static void onStop(Activity activity) {
        if (instance != null) {
            lifecycle().onStop(activity);
        }
    }

    public static void onDestroy(Activity activity) {
        if (instance != null) {
            lifecycle().onDestroy(activity);
            // The current activity is cleared only after onDestroy has been forwarded.
            instance.galnofenServices.getActivityLifecycleHandler().clearCurrentActivity(activity);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (instance != null) {
            lifecycle().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /** Registers the app's callback in the default channel, in place of the one set before. */
    public static void setCallback(GalnofenCallback callback) {
        if (instance == null) {
            logger.w("setCallback before onCreate");
            return;
        }
        CallbackCenter callbackCenter = instance.galnofenServices.getCallbackCenter();
        // The previous app callback is removed first; setting the same callback again skips the
        // removal and adds it through addCallback once more.
        if (instance.appCallback != null && instance.appCallback != callback) {
            callbackCenter.removeCallback(instance.appCallback, callbackCenter.getChannelManager().getDefaultChannel());
        }
        instance.appCallback = callback;
        addCallback(callback);
    }

    /** Registers a callback in the default channel; it receives every callback type it implements. */
    public static void addCallback(GalnofenCallback callback) {
        if (instance == null) {
            logger.w("addCallback before onCreate");
            return;
        }
        CallbackCenter callbackCenter = instance.galnofenServices.getCallbackCenter();
        callbackCenter.addCallback(callback, callbackCenter.getChannelManager().getDefaultChannel());
    }

    /**
     * Before onCreate the call is dropped with a warning; exceptions from the call are logged, not
     * thrown.
     */
    public static void executeApi(String method, JSONObject params) {
        if (instance == null) {
            logger.w("executeApi(%s) before onCreate", method);
            return;
        }
        try {
            instance.galnofenServices.getApiManager().execute(method, params);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /** The app status the server last sent, or null when it has sent none. */
    public static Constants.AppStatus getAppStatus() {
        if (instance == null) {
            return null;
        }
        // The value is stored by onInitAnswer; one that names no AppStatus constant, such as a
        // lower-case "released", gives null because valueOf is case-sensitive.
        Object status = instance.galnofenServices.getStore().get("appStatus", Galnofen.class);
        try {
            return status == null ? null : Constants.AppStatus.valueOf(status.toString());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The envars' "cargo" section; never null. */
    public static JSONObject getCargo() {
        // Before onCreate, or when the envars have no "cargo" section, an empty object is
        // returned.
        JSONObject cargo = instance == null ? null : instance.galnofenServices.getEnvars().getJson("cargo");
        return cargo == null ? new JSONObject() : cargo;
    }

    public static DownloadManager getDownloadManager() {
        return instance == null ? null : instance.downloadManager;
    }

    public static DeviceId getDeviceId() {
        return instance == null ? null : instance.galnofenContext.getDeviceId();
    }

    public GalnofenContext getGalnofenContext() {
        return galnofenContext;
    }

    public GalnofenServices getGalnofenServices() {
        return galnofenServices;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public MediationManager getMediationManager() {
        return mediationManager;
    }

    public boolean isOnline() {
        return galnofenContext.isOnline();
    }

    /**
     * Throws when no module of that exact class was booted, as before boot or after a boot that
     * failed earlier.
     */
    public Module getModule(Class<? extends Module> type) throws ModuleNotFoundException {
        Module module = modules.get(type);
        if (module == null) {
            throw new ModuleNotFoundException(type.getName() + " is not booted");
        }
        return module;
    }
}
