package galnofen.android.core.api;

import android.content.Context;

import galnofen.android.core.GalnofenContext;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The header sent with every call: API key, install id, SDK version, and the app (package,
 * version, and its store: the one the bundled configuration names, else the installer).
 */
public class ApiHeader {

    public static final String SDK_VERSION = "1.0";
    private static final Logger logger = new Logger(ApiHeader.class);
    /**
     * Installer package name, then the store name sent for it.
     */
    private static final String[][] APP_STORES = {
            { "com.android.vending", "google" },
            { "com.amazon.venezia", "amazon" },
            { "com.sec.android.app.samsungapps", "samsung" } };

    private final GalnofenContext context;

    public ApiHeader(GalnofenContext context) {
        this.context = context;
    }

    /**
     * getInstallerPackageName is deprecated on newer Android versions.
     */
    @SuppressWarnings("deprecation")
    public JSONObject toJson() throws JSONException {
        Context ctx = context.getContext();
        JSONObject app = new JSONObject().put("package", context.getPackageName());
        try {
            app.put("version", ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
            String installer = ctx.getPackageManager().getInstallerPackageName(ctx.getPackageName());
            for (String[] store : APP_STORES) {
                // No break is needed: the package names differ, so at most one matches. A null
                // installer matches none.
                if (store[0].equals(installer)) {
                    app.put("appStore", store[1]);
                }
            }
            // the store this build is for, named by the bundled configuration
            app.putOpt("appStore", new JSONObject(context.getConfiguration().getBundleConfiguration()).optString("appStore", null));
        } catch (Exception e) {
            logger.d(e);
        }
        return new JSONObject()
                .put("apiKey", context.getApiKey())
                .put("installId", context.getDeviceId().getInstallId())
                .put("sdk", new JSONObject().put("version", SDK_VERSION))
                .put("app", app)
                .putOpt("extraApiParams", context.getConfiguration().getExtraApiParams());
    }

    /** The header as JSON text ("{}" if it cannot be built). */
    public String get() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            logger.d(e);
            return "{}";
        }
    }
}
