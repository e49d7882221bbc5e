package galnofen.android.core.plugin;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Sent on the system channel after a plugin is created or new plugin classes are found.
 */
public interface PluginMangerLifeCycleCallback extends GalnofenCallback {

    /** The set of loaded plugins has changed. */
    void onPluginManagerUpdated();
}
