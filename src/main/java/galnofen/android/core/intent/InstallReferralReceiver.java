package galnofen.android.core.intent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.core.plugin.PluginMangerLifeCycleCallback;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.util.Logger;

/**
 * The manifest's receiver of the install referrer: hands the broadcast to every
 * InstallReferralPlugin. One that arrives before Galnofen has booted, or before such a plugin is
 * loaded, is kept until the loaded plugins change (boot registers an instance for that).
 */
public class InstallReferralReceiver extends BroadcastReceiver implements PluginMangerLifeCycleCallback {

    private static final Logger logger = new Logger(InstallReferralReceiver.class);
    /**
     * Static, because the system may create a new receiver for each broadcast. The list keeps
     * intents between them.
     */
    private static final List<Intent> pending = new ArrayList<Intent>();

    @Override
    public void onReceive(Context context, Intent intent) {
        synchronized (pending) {
            // Kept first, then delivered through the same path as a later plugin change.
            pending.add(intent);
        }
        onPluginManagerUpdated();
    }

    @Override
    public void onPluginManagerUpdated() {
        Galnofen galnofen = Galnofen.getInstance();
        synchronized (pending) {
            // Before boot or with nothing kept, nothing is delivered and the intents stay kept.
            if (galnofen == null || galnofen.getPluginManager() == null || pending.isEmpty()) {
                return;
            }
        }
        try {
            List<InstallReferralPlugin> plugins = galnofen.getPluginManager().getPlugins(InstallReferralPlugin.class);
            List<Intent> intents;
            synchronized (pending) {
                // No plugin yet: the intents stay kept until the loaded plugins change.
                if (plugins.isEmpty()) {
                    return;
                }
                // Copied and cleared under the lock, then delivered outside it. Each intent is
                // delivered once, and one arriving meanwhile is kept for the next round.
                intents = new ArrayList<Intent>(pending);
                pending.clear();
            }
            for (Intent intent : intents) {
                for (InstallReferralPlugin plugin : plugins) {
                    // Intents go out in arrival order, and each one goes to every plugin.
                    plugin.onInstall(galnofen.getGalnofenContext().getContext(), intent);
                }
            }
        } catch (GalnofenException e) {
            // If getPlugins fails, the kept intents are untouched.
            logger.w(e);
        }
    }
}
