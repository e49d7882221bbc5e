/*
 * Keeps the envars' "mediation" JSON section and answers lookups into it by mediation key, then by
 * code. The constructor adds the manager to the callback center's system channel and loads the
 * section once. Each update swaps in a whole new object atomically, so a reader sees either the
 * old or the new config, never a mix.
 */
package galnofen.android.core.mediation;

import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.core.services.Envars;
import galnofen.android.util.Logger;

import org.json.JSONObject;

public class MediationManager implements EnvarsLifecycleCallback  {
  private static final Logger log = new Logger(MediationManager.class);
  private Envars envars;
  private PluginManager pluginManager;

  private AtomicReference<JSONObject> conf = new AtomicReference<JSONObject>(new JSONObject());

  public MediationManager(PluginManager pluginManager, Envars envars) {
    this.envars = envars;
    this.pluginManager = pluginManager;

    pluginManager.getPluginContext().getGalnofenServices().getCallbackCenter().addCallbackToSystemChannel(this);

    onEnvarsUpdate();
  }

  public JSONObject getMediationConfig(String mediationKey, String code) {
    JSONObject mediationJson = conf.get().optJSONObject(mediationKey);
    JSONObject ret = null;
    if (mediationJson != null) {
      ret = mediationJson.optJSONObject(code);
    }

    // A missing key or code yields an empty object, never null, so callers can use opt* reads on
    // the result directly.
    return ret == null ? new JSONObject() : ret;
  }

  @Override
  public void onEnvarsUpdate() {
    JSONObject newConf = envars.getJson("mediation");
    // An absent section becomes an empty config, so later lookups fall through to empty objects.
    if (newConf == null) {
      newConf = new JSONObject();
    }

    conf.set(newConf);
  }

  @Override
  public void onEnvarsLoaded() {

  }
}
