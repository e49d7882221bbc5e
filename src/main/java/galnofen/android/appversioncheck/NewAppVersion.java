package galnofen.android.appversioncheck;

import android.content.Context;

import java.io.Serializable;

/**
 * A newer version of the app is in the store; a critical one replaces a version the server no
 * longer supports.
 */
public class NewAppVersion implements Serializable {

    /**
     * Keep this fixed: serialized copies can be read back only while it matches.
     */
    private static final long serialVersionUID = 1L;
    private boolean critical;
    // read by reflection under this name: keep it, and keep it non-final
    private String appStoreUrl;

    /** @param context the app's context (not kept) */
    public NewAppVersion(boolean critical, String appStoreUrl, Context context) {
        this.critical = critical;
        this.appStoreUrl = appStoreUrl;
    }

    /**
     * True when the running version is no longer supported.
     */
    public boolean isCriticalUpdate() {
        return critical;
    }
}
