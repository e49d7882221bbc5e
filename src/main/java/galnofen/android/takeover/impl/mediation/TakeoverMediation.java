package galnofen.android.takeover.impl.mediation;

import galnofen.android.GalnofenException;
import galnofen.android.core.mediation.Mediation;
import galnofen.android.core.mediation.Selector;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.interfaces.Plugin;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.Logger;

import org.json.JSONArray;

/**
 * Offers a takeover request to the plugins configured for it, in order: each fills in its
 * defaults on the feature asked for and the first available one is chosen; when loading, the
 * request starts and that plugin loads it. With none available a load fails.
 */
public class TakeoverMediation extends Mediation<TakeoverPlugin> {

    private static final Logger logger = new Logger(TakeoverMediation.class);
    private final TakeoverRequest request;
    private final boolean load;
    private TakeoverPlugin chosen;

    public TakeoverMediation(PluginManager pluginManager, JSONArray pluginNames, TakeoverRequest request, boolean load) {
        super(pluginManager, new ConfiguredSelector(pluginManager, pluginNames));
        this.request = request;
        this.load = load;
        // Mediation starts from the feature the caller asked for; null means the plugin's default.
        this.featureName = request.getFeature();
    }

    /** The plugin chosen by execute(), or null. */
    public TakeoverPlugin getChosen() {
        return chosen;
    }

    @Override
    protected void callPlugin(TakeoverPlugin plugin, String featureName) {
        // Set before setDefaultValues, so the plugin fills in its defaults on the feature being
        // offered.
        request.setFeature(featureName);
        plugin.setDefaultValues(request);
        if (!plugin.isAvailable(request)) {
            // Not available: running execute again asks the selector for the next plugin, and
            // chosen is left as it was.
            execute();
            return;
        }
        chosen = plugin;
        if (load) {
            // Start comes before loadTakeover because the plugin's load, dismiss or fail callbacks
            // may come within that call.
            request.getCallback().onTakeoverRequestStart(request.getTakeoverEvent());
            plugin.loadTakeover(request);
        }
    }

    @Override
    protected void failedParentListener() {
        // A check alone (load false) tells no callback; its null chosen plugin says it all.
        if (load) {
            GalnofenException e = new GalnofenException("No takeover available for " + request.getTakeoverEvent().getEvent());
            // The failure is recorded on the event as well as passed to the fail callback.
            request.getTakeoverEvent().addException(e);
            request.getCallback().onTakeoverFail(request.getTakeoverEvent(), e);
        }
    }

    /** The named plugins that serve takeovers, created if they were not yet. */
    private static class ConfiguredSelector implements Selector<TakeoverPlugin> {

        private final PluginManager pluginManager;
        private final JSONArray names;
        private int next = 0;

        ConfiguredSelector(PluginManager pluginManager, JSONArray names) {
            this.pluginManager = pluginManager;
            // A missing plugin list acts as an empty one.
            this.names = names == null ? new JSONArray() : names;
        }

        @Override
        public TakeoverPlugin next() {
            while (next < names.length()) {
                // Advanced before the lookup, so a failing name is not tried again.
                String name = names.optString(next++);
                try {
                    Plugin plugin = pluginManager.getPlugin(name);
                    if (plugin instanceof TakeoverPlugin) {
                        return (TakeoverPlugin) plugin;
                    }
                    logger.w("%s serves no takeovers", name);
                } catch (GalnofenException e) {
                    logger.w("takeover plugin %s: %s", name, e.getMessage());
                }
            }
            // Reset when the list runs out, so the selector can be run again from the start.
            next = 0;
            return null;
        }
    }
}
