/*
 * Gathers this device's and install's identifiers into one JSON object. The install id and open
 * UDID are random UUIDs made on first request and committed to the store under this class's scope,
 * so later runs return the same values. The other ids are read from Android on each call, and
 * odin1 is derived from the Android id. The telephony and Wi-Fi lookups catch any failure and
 * return null.
 */
package galnofen.android.core.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

import galnofen.android.util.Logger;
import galnofen.android.util.UUIDGenerator;

import org.json.JSONObject;

/**
 * The ids of this device and install. The install id and the open UDID are generated once and
 * persisted; the others are read from the system, null where the system refuses them.
 */
public class DeviceId {

    private static final Logger logger = new Logger(DeviceId.class);
    private final Context context;
    private final Store store;

    public DeviceId(Context context, Store store) {
        this.context = context;
        this.store = store;
    }

    /**
     * Synchronized so two threads asking at first use cannot generate and save two different ids;
     * the synchronous commit puts the id on disk before it is returned.
     */
    private synchronized String persistedId(String key) {
        String id = (String) store.get(key, DeviceId.class);
        if (id == null) {
            id = UUIDGenerator.generateSecureUUID();
            store.save(key, id, DeviceId.class, true);
        }
        return id;
    }

    public String getInstallId() {
        return persistedId("installId");
    }

    public String getOpenUdid() {
        return persistedId("openUdid");
    }

    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** SHA-1 of the Android id, in hex. */
    public String getOdin1() {
        String androidId = getAndroidId();
        if (androidId == null) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            // Each of the 20 digest bytes becomes two lower-case hex digits, giving 40 characters;
            // for example, byte 0x0a becomes "0a" and byte -1 becomes "ff".
            for (byte b : MessageDigest.getInstance("SHA-1").digest(androidId.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public String getSerialNo() {
        return Build.SERIAL;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public String getTeleponyDeviceId() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws a SecurityException when the phone-state permission is missing;
            // the catch turns that into null.
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            logger.d(e);
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getMacAddress() {
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            return wm == null || wm.getConnectionInfo() == null ? null : wm.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            logger.d(e);
            return null;
        }
    }

    public JSONObject getJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("installId", getInstallId());
            json.put("openUdid", getOpenUdid());
            // putOpt leaves out a null id, so an id the system refused is absent from the object
            // rather than stored as JSON null.
            json.putOpt("androidId", getAndroidId());
            json.putOpt("odin1", getOdin1());
            json.putOpt("serialNo", getSerialNo());
            json.putOpt("telephonyDeviceId", getTeleponyDeviceId());
            json.putOpt("macAddress", getMacAddress());
        } catch (Exception e) {
            // If a put fails, filling stops there and the object is returned with the keys added
            // so far.
            logger.d(e);
        }
        return json;
    }
}
