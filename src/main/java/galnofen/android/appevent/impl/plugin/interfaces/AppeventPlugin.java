package galnofen.android.appevent.impl.plugin.interfaces;

import android.app.Activity;

import java.util.Map;

import galnofen.android.core.plugin.interfaces.Plugin;

/**
 * AppeventPlugin interface. Implement the functionality for 3rd Party Appevent.
 */
public interface AppeventPlugin extends Plugin
{
	/**
	 * Called on an executor thread. info is null unless a map was set on the broadcaster.
	 */
	public void reportEvent(Activity activity, String event, Map<String, String> info);
}
