package galnofen.android.core.plugin.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plugin that is always loaded, whether or not the envars list it.
 */
public interface SystemPlugin extends Plugin {

    /** The envars used where the server sends none (may be null). */
    JSONObject getDefaultEnvars() throws JSONException;
}
