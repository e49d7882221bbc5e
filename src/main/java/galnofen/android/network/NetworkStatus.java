package galnofen.android.network;

import java.io.Serializable;

/**
 * The state of the device's network: online or not, and over Wi-Fi or the mobile network (WWAN).
 */
public class NetworkStatus implements Serializable {

    private static final long serialVersionUID = 1L;
    private final boolean online;
    private final boolean wifiAvailable;
    private final boolean wwanAvailable;

    /**
     * The flags are taken as given. Wifi or wwan may be true while online is false, and toString
     * then says "offline".
     */
    public NetworkStatus(boolean online, boolean wifiAvailable, boolean wwanAvailable) {
        this.online = online;
        this.wifiAvailable = wifiAvailable;
        this.wwanAvailable = wwanAvailable;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isWifiAvailable() {
        return wifiAvailable;
    }

    public boolean isWWANAvailable() {
        return wwanAvailable;
    }

    /** "offline", "wifi", "wwan", or "online" (over another network). */
    @Override
    public String toString() {
        // Wi-Fi wins when both are up: (true, true, true) gives "wifi", (false, true, true) gives
        // "offline".
        return !online ? "offline" : wifiAvailable ? "wifi" : wwanAvailable ? "wwan" : "online";
    }
}
