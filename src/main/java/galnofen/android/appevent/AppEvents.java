package galnofen.android.appevent;

import android.app.Activity;

import java.util.Map;

import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.extensions.AppEventModule;
import galnofen.android.util.Logger;

/**
 * Reports an app event, with its parameters (may be null), to the event plugins.
 */
public class AppEvents {

    private static final Logger logger = new Logger(AppEvents.class);

    public static void report(String eventName, Map<String, String> params, Activity activity) {
        try {
            // When the module is not booted, for example before onCreate, the event is dropped
            // with a warning.
            AppEventModule.getModule().report(eventName, params, activity);
        } catch (ModuleNotFoundException e) {
            logger.w(e);
        }
    }
}
