/*
 * Declares a preloaded plugin whose ensureExist names the class com.example.nosdk.Sdk. Its init
 * writes "nosdk init" into ProbePlugin's log, so a test can see whether init ran.
 */
package galnofen.android.plugins;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;

/** A plugin whose outside SDK is absent. */
@Plugin(preload = true, version = "1.0", ensureExist = "com.example.nosdk.Sdk")
public class NosdkPlugin extends BasePlugin implements galnofen.android.core.plugin.interfaces.Plugin {

    @Override
    public void init() {
        ProbePlugin.events.add("nosdk init");
    }
}
