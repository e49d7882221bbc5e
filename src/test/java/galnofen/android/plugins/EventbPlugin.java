package galnofen.android.plugins;

import galnofen.android.core.plugin.anotations.Plugin;

/** A second event plugin. */
@Plugin(preload = true, version = "1.0")
public class EventbPlugin extends EventaPlugin {
}
