/*
 * Turns plugin names into instances in two steps: load() resolves each name to a class and records
 * it as available, and create() instantiates, attaches and initialises it, recording it as loaded.
 * Names come from the fixed system list, then from the keys of the envars' plugins object. A
 * plugin is created during load() only when its annotation asks for preload; the rest wait for
 * getPlugin() or getPlugins(). The manager registers itself for system-channel callbacks, and an
 * envars update reruns load() through the callback handler, telling PluginMangerLifeCycleCallback
 * listeners when a new name turned up. Both maps are guarded by the instance lock, held around map
 * access and create(), so class lookups run unlocked.
 */
package galnofen.android.core.plugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.core.plugin.interfaces.Plugin;
import galnofen.android.core.services.Envars;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * Creates the plugins: the system plugins and those the envars list under "plugins" (name ->
 * the plugin's envars). A plugin named "amazoniap" is the class
 * galnofen.android.plugins.AmazoniapPlugin. Plugins marked preload are created at boot, the
 * others on first use; a created plugin is registered in the system channel. Plugins the server's
 * envars add are loaded when they arrive.
 */
public class PluginManager implements EnvarsLifecycleCallback {

    public static final String ENVARS_KEY = "plugins";
    public static final String PLUGIN_PACKAGE = "galnofen.android.plugins.";
    /** Plugins loaded whatever the envars list. */
    public static final String[] SYSTEM_PLUGINS = { "appstate", "googlepush" };
    private static final Logger logger = new Logger(PluginManager.class);

    private final Galnofen pluginContext;
    private final Envars envars;
    /**
     * Maps each name found so far to its class, in the order found; a failed create() removes its
     * entry, so a later load() looks that name up again.
     */
    private final Map<String, Class<?>> available = new LinkedHashMap<String, Class<?>>();
    /**
     * Maps each name to its created instance; an instance is put here only after its init()
     * returned normally.
     */
    private final Map<String, Plugin> loaded = new LinkedHashMap<String, Plugin>();

    public PluginManager(Galnofen pluginContext, Envars envars) {
        this.pluginContext = pluginContext;
        this.envars = envars;
        // Registering here lets this manager receive the envars callbacks sent to the system
        // channel.
        pluginContext.getGalnofenServices().getCallbackCenter().addCallbackToSystemChannel(this);
    }

    public static String getPluginName(Class<?> pluginClass) {
        // Example: AmazoniapPlugin gives "amazoniap"; a class whose name does not end in Plugin
        // keeps its whole simple name, lower-cased.
        String name = pluginClass.getSimpleName();
        if (name.endsWith("Plugin")) {
            name = name.substring(0, name.length() - "Plugin".length());
        }
        return name.toLowerCase();
    }

    public Galnofen getPluginContext() {
        return pluginContext;
    }

    /** Finds the listed plugins not found before and creates those marked preload. */
    public void load() {
        List<String> names = new ArrayList<String>();
        // System plugins come first, so they are found and preloaded before the plugins the envars
        // list.
        for (String name : SYSTEM_PLUGINS) {
            names.add(name);
        }
        JSONObject listed = envars.getJson(ENVARS_KEY);
        if (listed != null) {
            Iterator<String> it = listed.keys();
            while (it.hasNext()) {
                names.add(it.next());
            }
        }
        for (String name : names) {
            // If a name appears twice, for example a system plugin that the envars also list, this
            // check skips the second occurrence.
            synchronized (this) {
                if (available.containsKey(name)) {
                    continue;
                }
            }
            Class<?> pluginClass = findPluginClass(name);
            // A name with no usable class is not recorded, so every later load() tries it again.
            if (pluginClass == null) {
                continue;
            }
            synchronized (this) {
                available.put(name, pluginClass);
            }
            galnofen.android.core.plugin.anotations.Plugin annotation = pluginClass.getAnnotation(galnofen.android.core.plugin.anotations.Plugin.class);
            // If a preload plugin fails to start, the error is logged and loading continues with
            // the next name.
            if (annotation != null && annotation.preload()) {
                try {
                    create(name);
                } catch (GalnofenException e) {
                    logger.w(e);
                }
            }
        }
    }

    /** Plugins are created on the main thread: the envars arrive on the API thread. */
    @Override
    public void onEnvarsUpdate() {
        pluginContext.getGalnofenServices().getCallbackHandler().post(new Runnable() {
            @Override
            public void run() {
                loadAdded();
            }
        });
    }

    private void loadAdded() {
        // Listeners are told only when this load found at least one new name; an update that lists
        // nothing new stays silent.
        int before;
        synchronized (this) {
            before = available.size();
        }
        load();
        synchronized (this) {
            if (available.size() == before) {
                return;
            }
        }
        CallbackCenter callbackCenter = pluginContext.getGalnofenServices().getCallbackCenter();
        callbackCenter.getCallback(PluginMangerLifeCycleCallback.class, callbackCenter.getChannelManager().getSystemChannel()).onPluginManagerUpdated();
    }

    @Override
    public void onEnvarsLoaded() {
    }

    private Class<?> findPluginClass(String name) {
        // An empty key is skipped because charAt(0) would throw on it.
        if (name.length() == 0) {
            return null;
        }
        // Example: "amazoniap" becomes galnofen.android.plugins.AmazoniapPlugin; only the first
        // letter is upper-cased and the rest is kept as given.
        String className = PLUGIN_PACKAGE + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Plugin";
        try {
            Class<?> pluginClass = Class.forName(className);
            // A class of that name that is not a Plugin is refused here instead of failing later
            // at the cast in create().
            if (!Plugin.class.isAssignableFrom(pluginClass)) {
                logger.w("%s is not a plugin", className);
                return null;
            }
            galnofen.android.core.plugin.anotations.Plugin annotation = pluginClass.getAnnotation(galnofen.android.core.plugin.anotations.Plugin.class);
            // An empty ensureExist means there is no dependency to check.
            if (annotation != null && annotation.ensureExist().length() > 0) {
                try {
                    Class.forName(annotation.ensureExist());
                } catch (ClassNotFoundException e) {
                    logger.w("plugin %s skipped: %s is missing", name, annotation.ensureExist());
                    return null;
                }
            }
            return pluginClass;
        } catch (ClassNotFoundException e) {
            logger.w("plugin %s not found", name);
            return null;
        }
    }

    /**
     * The whole method runs under the lock, so a name is instantiated at most once and later calls
     * get the stored instance; init() and the callback registration also run with the lock held.
     */
    private synchronized Plugin create(String name) throws GalnofenException {
        Plugin plugin = loaded.get(name);
        if (plugin != null) {
            return plugin;
        }
        Class<?> pluginClass = available.get(name);
        if (pluginClass == null) {
            throw new GalnofenException("plugin not available: " + name);
        }
        try {
            // Class.newInstance needs an accessible no-argument constructor; anything it or init()
            // throws ends up in the catch below.
            plugin = (Plugin) pluginClass.newInstance();
            if (plugin instanceof BasePlugin) {
                ((BasePlugin) plugin).attach(this);
            }
            plugin.init();
        } catch (Exception e) {
            // Removing the class makes later getPlugin calls fail with "not available" until a
            // load() finds the name again.
            available.remove(name);
            logger.e("plugin " + name + " failed to start", e);
            throw new GalnofenException(e);
        }
        loaded.put(name, plugin);
        // A plugin that implements a callback interface starts receiving system-channel callbacks
        // from this point.
        if (plugin instanceof GalnofenCallback) {
            pluginContext.getGalnofenServices().getCallbackCenter().addCallbackToSystemChannel((GalnofenCallback) plugin);
        }
        return plugin;
    }

    /** The plugin of that name, created now if it was not yet; tells the change if so. */
    public Plugin getPlugin(String name) throws GalnofenException {
        boolean created;
        synchronized (this) {
            // Checked before create(), so listeners hear only about a call that made a new
            // instance; if create() throws, the notification is skipped.
            created = !loaded.containsKey(name);
        }
        Plugin plugin = create(name);
        if (created) {
            CallbackCenter callbackCenter = pluginContext.getGalnofenServices().getCallbackCenter();
            callbackCenter.getCallback(PluginMangerLifeCycleCallback.class, callbackCenter.getChannelManager().getSystemChannel()).onPluginManagerUpdated();
        }
        return plugin;
    }

    /** The plugins implementing type; those not yet created are created now. */
    @SuppressWarnings("unchecked")
    public <T> LinkedList<T> getPlugins(Class<?> type) throws GalnofenException {
        List<String> names = new ArrayList<String>();
        synchronized (this) {
            for (Map.Entry<String, Class<?>> entry : available.entrySet()) {
                // This keeps every class that implements or extends type; for example,
                // getPlugins(MessagesPlugin.class) picks each available class implementing
                // MessagesPlugin.
                if (type.isAssignableFrom(entry.getValue())) {
                    names.add(entry.getKey());
                }
            }
        }
        LinkedList<T> plugins = new LinkedList<T>();
        // Names are copied under the lock and the plugins are created after it is released; a
        // plugin that fails to start is left out of the returned list.
        for (String name : names) {
            try {
                plugins.add((T) getPlugin(name));
            } catch (GalnofenException e) {
                logger.d(e);
            }
        }
        return plugins;
    }
}
