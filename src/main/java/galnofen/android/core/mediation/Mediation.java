package galnofen.android.core.mediation;

import galnofen.android.core.plugin.PluginManager;

/**
 * Hands a request to plugins one after another: execute() calls callPlugin with the next plugin
 * the selector gives, and failedParentListener() when none is left.
 */
public abstract class Mediation<T> {

    protected final PluginManager pluginManager;
    private final Selector<T> selector;
    /** The feature the request is for, if any. */
    protected String featureName;

    public Mediation(PluginManager pluginManager, Selector<T> selector) {
        this.pluginManager = pluginManager;
        this.selector = selector;
    }

    /**
     * Each call hands the request to one plugin only. A further call moves on to the next plugin,
     * and after null the selector starts over.
     */
    public void execute() {
        T plugin = selector.next();
        if (plugin == null) {
            failedParentListener();
        } else {
            callPlugin(plugin, featureName);
        }
    }

    protected abstract void callPlugin(T plugin, String featureName);

    protected abstract void failedParentListener();
}
