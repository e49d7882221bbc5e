/*
 * Defines a preloaded test plugin that logs its init and each activity resume into a static list.
 * The init entry carries the plugin's "greeting" envar, so tests can check which settings reached
 * the plugin.
 */
package galnofen.android.plugins;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;

/** A plugin the envars list, which records what Galnofen tells it. */
@Plugin(preload = true, version = "1.0")
public class ProbePlugin extends BasePlugin implements galnofen.android.core.plugin.interfaces.Plugin, ActivityLifecycleCallback {

    public static final List<String> events = new CopyOnWriteArrayList<String>();

    @Override
    public void init() {
        // With no greeting envar, optString yields "", so the entry is "init " followed by
        // nothing.
        events.add("init " + getEnvars().optString("greeting"));
    }

    @Override
    public void onResume(Activity activity) {
        events.add("resume");
    }
}
