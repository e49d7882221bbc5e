package galnofen.android.pushnotification;

import galnofen.android.Galnofen;
import galnofen.android.plugins.GooglepushPlugin;
import galnofen.android.util.Logger;

/**
 * The push registration of this install.
 */
public class PushNotification {

    private static final Logger log = new Logger(PushNotification.class);

    /** The registration id the push service gave, or null when not (yet) registered. */
    public static String getRegistrationId() {
        try {
            // Any failure gives null after a warning: no Galnofen instance, a failing lookup, or a
            // plugin of another class.
            return ((GooglepushPlugin) Galnofen.getInstance().getPluginManager().getPlugin("googlepush")).getRegistrationId();
        } catch (Exception e) {
            log.w(e);
            return null;
        }
    }
}
