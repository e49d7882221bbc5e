package galnofen.android.core.plugin.interfaces;

public interface Plugin {

    /** The plugin's simple class name less "Plugin", lower case, e.g. "amazoniap". */
    String getName();

    /**
     * Called by PluginManager once, after creating and attaching the plugin. An exception drops
     * the plugin.
     */
    void init();
}
