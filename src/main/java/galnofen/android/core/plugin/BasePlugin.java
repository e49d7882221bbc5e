/*
 * Holds what plugins share: a name derived from the class, their envars, and the Galnofen context,
 * services and callback center, all reached through the plugin manager that created them. The
 * manager calls attach() right after construction and before init(), so these getters work from
 * init() onward.
 */
package galnofen.android.core.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.plugin.interfaces.SystemPlugin;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * Base of the plugins: their name, envars and the Galnofen parts they use, and empty lifecycle
 * methods for the plugins that listen to the activity.
 */
public abstract class BasePlugin implements galnofen.android.core.plugin.interfaces.Plugin {

    private static final Logger logger = new Logger(BasePlugin.class);
    /**
     * Null until attach(); every getter below goes through it.
     */
    private PluginManager pluginManager;

    void attach(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    @Override
    public String getName() {
        // Uses the same rule the manager uses to name classes, so AmazoniapPlugin gives
        // "amazoniap" and matches its key under the envars' plugins object.
        return PluginManager.getPluginName(getClass());
    }

    /**
     * The plugin's own section of the envars ("plugins" -> name) over its default envars; never
     * null.
     */
    protected JSONObject getEnvars() {
        JSONObject defaults = null;
        // Only system plugins have defaults; if building them fails, the failure is logged at
        // debug level and the plugin's own section is used alone.
        if (this instanceof SystemPlugin) {
            try {
                defaults = ((SystemPlugin) this).getDefaultEnvars();
            } catch (Exception e) {
                logger.d(e);
            }
        }
        JSONObject own = null;
        // Either this section or the defaults may be null here; the merge below still returns an
        // object.
        JSONObject plugins = getGalnofenServices().getEnvars().getJson(PluginManager.ENVARS_KEY);
        if (plugins != null) {
            own = plugins.optJSONObject(getName());
        }
        return JsonHelper.mergeJSONObject(defaults, own);
    }

    public GalnofenContext getGalnofenContext() {
        return pluginManager.getPluginContext().getGalnofenContext();
    }

    public GalnofenServices getGalnofenServices() {
        return pluginManager.getPluginContext().getGalnofenServices();
    }

    public CallbackCenter getCallbackCenter() {
        return getGalnofenServices().getCallbackCenter();
    }

    /**
     * These have the same signatures as ActivityLifecycleCallback, so a subclass that declares
     * that interface overrides only the events it uses.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) { }

    public void onStart(Activity activity) { }

    public void onRestart(Activity activity) { }

    public void onResume(Activity activity) { }

    public void onPause(Activity activity) { }

    public void onStop(Activity activity) { }

    public void onDestroy(Activity activity) { }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { }
}
