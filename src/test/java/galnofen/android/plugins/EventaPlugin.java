/*
 * Defines a preloaded test plugin that receives app events and logs each one into a static list
 * that tests can read. EventbPlugin reuses it under another name, so two plugins share one log.
 */
package galnofen.android.plugins;

import android.app.Activity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.appevent.impl.plugin.interfaces.AppeventPlugin;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;

/** An event plugin the envars list, which records the events it is given. */
@Plugin(preload = true, version = "1.0")
public class EventaPlugin extends BasePlugin implements AppeventPlugin {

    /**
     * Static and copy-on-write: plugin instances append to it from SDK threads while tests read
     * it.
     */
    public static final List<String> events = new CopyOnWriteArrayList<String>();

    @Override
    public void init() {
    }

    @Override
    public void reportEvent(Activity activity, String event, Map<String, String> info) {
        // Each entry reads "<plugin name> <event> <info map>", so the entries from EventaPlugin
        // and EventbPlugin can be told apart.
        events.add(getName() + " " + event + " " + info);
    }
}
