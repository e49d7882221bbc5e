package galnofen.android.core.plugin.callbacks;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Envars.update sends onEnvarsUpdate on the system channel, and PluginManager answers it by
 * loading newly listed plugins.
 */
public interface EnvarsLifecycleCallback extends GalnofenCallback {

    /** The server has sent new envars. */
    void onEnvarsUpdate();

    /** The saved (or bundled) envars are available. */
    void onEnvarsLoaded();
}
