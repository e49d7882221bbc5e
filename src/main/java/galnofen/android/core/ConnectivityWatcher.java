/*
 * The constructor reads the current status into last before registering for connectivity
 * broadcasts. Each broadcast re-reads the status and compares it with last, so only a change
 * reaches the callback. onReceive runs on the main thread, because the receiver is registered
 * without a handler.
 */
package galnofen.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.network.NetworkStatus;
import galnofen.android.network.NetworkStatusChangeCallback;
import galnofen.android.util.Logger;

/**
 * Watches the system's connectivity changes and tells the NetworkStatusChangeCallbacks each time
 * the network status changes.
 */
public class ConnectivityWatcher extends BroadcastReceiver {

    private static final Logger logger = new Logger(ConnectivityWatcher.class);
    private final CallbackCenter callbackCenter;
    /**
     * The status last told, or the one read at start; statuses count as equal when their toString
     * texts match.
     */
    private NetworkStatus last;

    public ConnectivityWatcher(GalnofenContext galnofenContext, CallbackCenter callbackCenter) {
        this.callbackCenter = callbackCenter;
        Context context = galnofenContext.getContext();
        last = read(context);
        // Registering after last is set means the first broadcast compares against the starting
        // status.
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @SuppressWarnings("deprecation")
    private static NetworkStatus read(Context context) {
        NetworkInfo info = null;
        try {
            // A failed service lookup is logged at debug level and leaves info null, so the status
            // reads as offline.
            info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        } catch (Exception e) {
            logger.d(e);
        }
        boolean online = info != null && info.isConnected();
        // Wi-Fi and mobile can be true only when online. A connected Wi-Fi network gives (true,
        // true, false), and no network gives all false.
        return new NetworkStatus(online, online && info.getType() == ConnectivityManager.TYPE_WIFI,
                online && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkStatus status = read(context);
        if (!status.toString().equals(last.toString())) {
            last = status;
            callbackCenter.getCallback(NetworkStatusChangeCallback.class).onNetworkStatusChange(status);
        }
    }
}
