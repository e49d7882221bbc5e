package galnofen.android.core.services;

import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * The server's settings for this app ("envars"): first those of the bundled configuration, then
 * the last the server sent, which are saved and read back on the next start.
 */
public class Envars {

    private static final Logger logger = new Logger(Envars.class);
    private final Store store;
    private final CallbackCenter callbackCenter;
    /**
     * Volatile so readers on other threads see whatever object update() last set.
     */
    private volatile JSONObject envars = new JSONObject();

    /**
     * @param bundled the "envars" section of the bundled configuration (may be null)
     */
    public Envars(Store store, CallbackCenter callbackCenter, JSONObject bundled) {
        this.store = store;
        this.callbackCenter = callbackCenter;
        Object saved = store.get("envars", Envars.class);
        try {
            // Saved server envars win over bundled ones. Saved text that fails to parse leaves the
            // empty object, not the bundled envars.
            if (saved != null) {
                envars = new JSONObject(saved.toString());
            } else if (bundled != null) {
                envars = bundled;
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /** The top-level section of that key, or null. */
    public JSONObject getJson(String key) {
        return envars.optJSONObject(key);
    }

    /** Replaces the envars with those the server sent, saves them and tells the listeners. */
    public void update(JSONObject newEnvars) {
        envars = newEnvars;
        // Committed before listeners are told, so the saved copy is on disk when they act.
        store.save("envars", newEnvars.toString(), Envars.class, true);
        callbackCenter.getCallback(EnvarsLifecycleCallback.class, callbackCenter.getChannelManager().getSystemChannel()).onEnvarsUpdate();
    }
}
