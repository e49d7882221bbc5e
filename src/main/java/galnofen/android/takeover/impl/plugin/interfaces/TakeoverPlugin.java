package galnofen.android.takeover.impl.plugin.interfaces;

import galnofen.android.core.plugin.interfaces.Plugin;
import galnofen.android.takeover.impl.TakeoverRequest;

/**
 * A plugin that serves takeovers. It fills in its defaults, says whether it can serve the
 * request now, and loads it: load, then its view if asked, then dismiss; or fail.
 */
public interface TakeoverPlugin extends Plugin {

    /**
     * May change the request's feature, for example fill in the plugin's default when it is null.
     */
    TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest);

    boolean isAvailable(TakeoverRequest takeoverRequest);

    void loadTakeover(TakeoverRequest takeoverRequest);
}
