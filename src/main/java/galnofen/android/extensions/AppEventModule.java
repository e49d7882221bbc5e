package galnofen.android.extensions;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import galnofen.android.Galnofen;
import galnofen.android.appevent.impl.mediation.AppeventBroadcaster;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.core.module.Module;
import galnofen.android.core.plugin.PluginManager;

/**
 * App events: each reported event goes to every loaded AppeventPlugin.
 */
public class AppEventModule implements Module {

    private PluginManager pluginManager;
    /**
     * One worker and an unbounded queue, so broadcasts run one at a time in the order reported.
     */
    private final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    @Override
    public void boot(Galnofen galnofen) {
        // report() relies on this, so boot must run before any event is reported.
        this.pluginManager = galnofen.getPluginManager();
    }

    public static AppEventModule getModule() throws ModuleNotFoundException {
        return (AppEventModule) Galnofen.getInstance().getModule(AppEventModule.class);
    }

    /**
     * The activity is null when the SDK itself reports (IapModule). A broadcaster reads its
     * event when its tasks run, so each event gets its own.
     */
    public void report(String eventName, Map<String, String> params, Activity activity) {
        // A fresh broadcaster per call, sharing the single executor, keeps events from overwriting
        // each other.
        AppeventBroadcaster broadcaster = new AppeventBroadcaster(pluginManager, executor);
        broadcaster.setActivity(activity);
        broadcaster.setEvent(eventName);
        broadcaster.setParam(params);
        broadcaster.execute();
    }
}
