/*
 * Sets up HockeyApp crash reporting: it requires an "appId" envar, moves the library's file path
 * into a "hockeyapp" subfolder, and registers a custom crash manager with that id.
 */
package galnofen.android.plugins;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.util.Logger;

import net.hockeyapp.android.Constants;

@Plugin(version = "1.0", preload = true, ensureExist = "net.hockeyapp.android.CrashManager")
public class HockeyappPlugin extends BasePlugin implements galnofen.android.core.plugin.interfaces.Plugin {

	private Logger logger = new Logger(HockeyappPlugin.class);
	private String appId;

	@Override
	public void init() {
		appId = getEnvars().optString("appId", null);
		if (appId == null) {
			throw new RuntimeException("Envars: appId error");
		}
		Constants.loadFromContext(getGalnofenContext().getContext());
		// The suffix is added only when the last ten characters are not already "/hockeyapp", so
		// repeated init does not nest folders; the path must be at least ten characters long.
		if(!Constants.FILES_PATH.substring(Constants.FILES_PATH.length() - 10).equalsIgnoreCase("/hockeyapp")) {
			Constants.FILES_PATH = Constants.FILES_PATH.concat("/hockeyapp");
		}
		CustomCrashManager.register(getGalnofenContext().getContext(), appId, null);
	}
}
