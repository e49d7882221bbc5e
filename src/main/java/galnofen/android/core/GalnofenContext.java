/*
 * Holds the application-level Context, the Configuration, and a Store and DeviceId built on that
 * context. It supplies device facts as JSON, a first-launch timestamp kept in the Store, a
 * connectivity check, and an authorised flag that other code sets.
 */
package galnofen.android.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.core.configuration.Configuration;
import galnofen.android.core.services.DeviceId;
import galnofen.android.core.services.Store;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * The Android context and the publisher's Configuration, with what Galnofen knows of this
 * device and install.
 */
public class GalnofenContext {

    private static final Logger logger = new Logger(GalnofenContext.class);
    private final Context context;
    private final Configuration configuration;
    private final Store store;
    private final DeviceId deviceId;
    /**
     * Atomic so threads can set and read it without locking; it starts false until
     * setApplicationAuthorized is called.
     */
    private final AtomicBoolean authorized = new AtomicBoolean(false);

    public GalnofenContext(Context context, Configuration configuration) {
        // The application context is kept so that no Activity is held; when it is null, the given
        // context is used as is.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.configuration = configuration;
        this.store = new Store(this.context);
        this.deviceId = new DeviceId(this.context, store);
    }

    public Context getContext() {
        return context;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public String getApiKey() {
        return configuration.getApiKey();
    }

    /**
     * The time of the first launch, saved then and kept; the server echoes it to acknowledge the
     * install.
     */
    public synchronized long getNewInstallTs() {
        // The method is synchronized so that two first calls cannot each save a different
        // timestamp.
        Object ts = store.get("newInstallTs", GalnofenContext.class);
        if (ts == null) {
            ts = System.currentTimeMillis();
            store.save("newInstallTs", ts, GalnofenContext.class, true);
        }
        // Parsing the text form accepts whatever object type the store returns, as long as its
        // text is a decimal number of milliseconds.
        return Long.parseLong(ts.toString());
    }

    public JSONObject getDeviceJson() {
        JSONObject json = deviceId.getJson();
        try {
            json.put("model", Build.MODEL);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("os", "android");
            json.put("osVersion", Build.VERSION.RELEASE);
        } catch (Exception e) {
            logger.d(e);
        }
        return json;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    public String getMacAddress() {
        return deviceId.getMacAddress();
    }

    @SuppressWarnings("deprecation")
    public boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager or no active network reads as offline, and so does any
            // exception below.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            logger.d(e);
            return false;
        }
    }

    /** True once the server has accepted the API key in its init answer. */
    public boolean isApplicationAuthoirized() {
        return authorized.get();
    }

    public void setApplicationAuthorized(boolean value) {
        authorized.set(value);
    }
}
