/*
 * Hands out the plugins of one type one per call: the first call asks the plugin manager for every
 * plugin of that type, creating any not yet made, and later calls return them in that order until
 * null.
 */
package galnofen.android.core.mediation;

import java.util.Iterator;

import galnofen.android.core.plugin.PluginManager;
import galnofen.android.util.Logger;

/**
 * Selects every loaded plugin implementing the type, in turn.
 */
public class BroadcastSelector<T> implements Selector<T> {

    private static final Logger logger = new Logger(BroadcastSelector.class);
    private final PluginManager pluginManager;
    private final Class<T> type;
    private Iterator<T> iterator;

    public BroadcastSelector(PluginManager pluginManager, Class<T> type) {
        this.pluginManager = pluginManager;
        this.type = type;
    }

    @Override
    public synchronized T next() {
        if (iterator == null) {
            try {
                iterator = pluginManager.<T>getPlugins(type).iterator();
            } catch (Exception e) {
                logger.w(e);
                return null;
            }
        }
        if (iterator.hasNext()) {
            return iterator.next();
        }
        // Dropping the iterator makes the following call fetch a fresh list, which includes
        // plugins loaded since.
        iterator = null;
        return null;
    }
}
