package galnofen.android.facebook;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.extensions.FacebookModule;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * Facebook: login, logout, Graph API calls and dialogs. Answers come through the app's
 * FacebookSessionCallback, FacebookApiCallback and FacebookDialogCallback; the login and dialog
 * screens answer through the activity's onActivityResult, which the app hands to
 * Galnofen.onActivityResult.
 */
public class Facebook {

    /**
     * The name is passed as the Graph API request method.
     */
    public enum HttpMethod {
        GET, POST, DELETE
    }

    private static final Logger logger = new Logger(Facebook.class);

    /** Login with the basic permissions only. */
    public static void loginForRead(Activity activity) {
        // An empty list, the same as null in FacebookModule.login.
        loginForRead(activity, new ArrayList<String>());
    }

    public static void loginForRead(Activity activity, List<String> permissions) {
        FacebookModule module = module();
        if (module != null) {
            module.login(activity, permissions, false);
        }
    }

    public static void loginForPublish(Activity activity, List<String> permissions) {
        FacebookModule module = module();
        if (module != null) {
            module.login(activity, permissions, true);
        }
    }

    public static void logout() {
        FacebookModule module = module();
        if (module != null) {
            module.logout();
        }
    }

    public static boolean isLoggedIn() {
        FacebookModule module = module();
        // False also when the module is missing.
        return module != null && module.isLoggedIn();
    }

    /** Calls the Graph API at path; permissions are those the call needs (may be null). */
    public static void executeApi(Activity activity, String path, Bundle params, List<String> permissions, HttpMethod method, JSONObject cargo) {
        FacebookModule module = module();
        if (module != null) {
            // method must not be null, because its name is read.
            module.executeApi(path, params, permissions, method, cargo);
        }
    }

    public static void showDialog(Activity activity, String action, Bundle params, JSONObject cargo) {
        FacebookModule module = module();
        if (module != null) {
            module.showDialog(activity, action, params, cargo);
        }
    }

    private static FacebookModule module() {
        try {
            return FacebookModule.getModule();
        } catch (ModuleNotFoundException e) {
            // With no module, this logs a warning and returns null. Each public method then does
            // nothing (isLoggedIn gives false), and no callback is called.
            logger.w(e);
            return null;
        }
    }
}
