package galnofen.android.takeover;

import galnofen.android.GalnofenException;
import galnofen.android.core.callback.GalnofenCallback;

/**
 * A takeover request, told synchronously: start, then load (the callback calls
 * TakeoverResponse.showBuiltInView() for the plugin to show its view) and dismiss, or fail;
 * then end. A request no plugin can serve is only failed and ended.
 */
public interface TakeoverCallback extends GalnofenCallback {

    /**
     * Comes just before the chosen plugin loads, and never for a request that no plugin can serve.
     */
    void onTakeoverRequestStart(TakeoverEvent event);

    void onTakeoverLoad(TakeoverEvent event, TakeoverResponse response);

    void onTakeoverDismiss(TakeoverEvent event);

    void onTakeoverFail(TakeoverEvent event, GalnofenException exception);

    /**
     * Comes once per request, right after its dismiss or fail.
     */
    void onTakeoverRequestEnd(TakeoverEvent event);
}
