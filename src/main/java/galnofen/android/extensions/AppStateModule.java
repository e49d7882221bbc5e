/*
 * Forwards app state reads and writes, keyed by owner and name, to the plugin registered as
 * "appstate". boot() must run first, because each call looks the plugin up through the stored
 * plugin manager. A failed lookup becomes AppStateException, and a plugin timeout in get, set,
 * unset or containsName becomes AppStateTimeoutException. getNames, save, backup and restore pass
 * the plugin's result straight through.
 */
package galnofen.android.extensions;

import java.util.Iterator;
import java.util.concurrent.TimeoutException;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.appstate.AppStateException;
import galnofen.android.appstate.AppStateTimeoutException;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.core.module.Module;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.plugins.AppstatePlugin;

/**
 * App state: each call goes to the "appstate" plugin, which keeps the state.
 */
public class AppStateModule implements Module {

    private PluginManager pluginManager;

    @Override
    public void boot(Galnofen galnofen) {
        this.pluginManager = galnofen.getPluginManager();
    }

    public static AppStateModule getModule() throws ModuleNotFoundException {
        return (AppStateModule) Galnofen.getInstance().getModule(AppStateModule.class);
    }

    /**
     * The plugin is looked up on each call, never cached, so calls reach whatever plugin the
     * manager currently registers under "appstate".
     */
    private AppstatePlugin getPlugin() throws AppStateException {
        try {
            return (AppstatePlugin) pluginManager.getPlugin("appstate");
        } catch (GalnofenException e) {
            throw new AppStateException(e);
        }
    }

    public String get(String owner, String name) throws AppStateException {
        try {
            return getPlugin().getState(owner, name);
        } catch (TimeoutException e) {
            // Only the timeout's message is kept; the original exception is not attached.
            throw new AppStateTimeoutException(e.getMessage());
        }
    }

    public void set(String owner, String name, String value) throws AppStateException {
        // Null or empty names are rejected before the plugin is reached; the other methods pass
        // names as given.
        if (name == null || name.length() == 0) {
            throw new AppStateException("name cannot be empty");
        }
        try {
            getPlugin().setState(owner, name, value);
        } catch (TimeoutException e) {
            throw new AppStateTimeoutException(e.getMessage());
        }
    }

    public void unset(String owner, String name) throws AppStateException {
        try {
            getPlugin().removeState(owner, name);
        } catch (TimeoutException e) {
            throw new AppStateTimeoutException(e.getMessage());
        }
    }

    public Iterator<String> getNames(String owner) throws AppStateException {
        return getPlugin().getNames(owner);
    }

    public boolean containsName(String owner, String name) throws AppStateException {
        try {
            return getPlugin().containsName(owner, name);
        } catch (TimeoutException e) {
            throw new AppStateTimeoutException(e.getMessage());
        }
    }

    public void save(String owner) throws AppStateException {
        getPlugin().saveChanges(owner);
    }

    public void backup(String owner) throws AppStateException {
        getPlugin().backupChanges(owner);
    }

    public void restore(String owner) throws AppStateException {
        getPlugin().restore(owner);
    }
}
