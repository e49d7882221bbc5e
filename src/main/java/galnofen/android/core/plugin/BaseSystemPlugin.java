package galnofen.android.core.plugin;

import galnofen.android.core.plugin.interfaces.SystemPlugin;

/**
 * Base of the plugins that are always loaded.
 */
public abstract class BaseSystemPlugin extends BasePlugin implements SystemPlugin {
}
