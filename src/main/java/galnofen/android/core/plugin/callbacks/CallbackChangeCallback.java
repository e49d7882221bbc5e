/*
 * Notifies a listener of each callback being added or removed, passing that callback.
 */
package galnofen.android.core.plugin.callbacks;

import galnofen.android.core.callback.GalnofenCallback;

public interface CallbackChangeCallback extends GalnofenCallback {

    void onCallbackAdd(GalnofenCallback callback);

    void onCallbackRemove(GalnofenCallback callback);
}
