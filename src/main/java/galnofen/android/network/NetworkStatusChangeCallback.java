/*
 * Callback handed a NetworkStatus describing the device's network state.
 */
package galnofen.android.network;

import galnofen.android.core.callback.GalnofenCallback;

public interface NetworkStatusChangeCallback extends GalnofenCallback {

    void onNetworkStatusChange(NetworkStatus networkStatus);
}
