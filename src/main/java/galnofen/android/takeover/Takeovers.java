package galnofen.android.takeover;

import android.app.Activity;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.mediation.TakeoverMediation;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takeovers: full-screen ads or offers the game shows at a named moment. The plugins for a
 * name are those the envars list, in order of preference, under
 * "mediation" -> "takeover" -> name -> "plugins"; the first one available serves it.
 */
public class Takeovers {

    public static final String MEDIATION_KEY = "takeover";
    private static final Logger logger = new Logger(Takeovers.class);

    /** True when a plugin configured for the name is available now. */
    public static boolean hasTakeover(String name) {
        // With load false the plugins still fill in their defaults and answer isAvailable, but no
        // callback is told anything.
        TakeoverMediation mediation = mediation(name, null, null, null, false);
        if (mediation == null) {
            return false;
        }
        mediation.execute();
        // Each call runs a fresh mediation, so the answer holds only for this moment.
        return mediation.getChosen() != null;
    }

    /**
     * Loads the takeover through the app's TakeoverCallback; feature may be null for the
     * plugin's default.
     */
    public static void loadTakeover(String name, String feature, JSONObject cargo, Activity activity) {
        TakeoverMediation mediation = mediation(name, feature, cargo, activity, true);
        if (mediation != null) {
            mediation.execute();
        }
    }

    private static TakeoverMediation mediation(String name, String feature, JSONObject cargo, Activity activity, boolean load) {
        Galnofen galnofen = Galnofen.getInstance();
        if (galnofen == null) {
            logger.w("takeover %s before Galnofen.onCreate", name);
            return null;
        }
        // A name with no plugins configured gives null here. The selector treats that as an empty
        // list, so hasTakeover is false and loadTakeover fails.
        JSONArray plugins = galnofen.getMediationManager().getMediationConfig(MEDIATION_KEY, name).optJSONArray("plugins");
        TakeoverCallback app = galnofen.getGalnofenServices().getCallbackCenter().getCallback(TakeoverCallback.class);
        // Every call gets a new event and request, and so a new response.
        TakeoverRequest request = new TakeoverRequest(new TakeoverEvent(name, cargo, activity), feature, ending(app));
        return new TakeoverMediation(galnofen.getPluginManager(), plugins, request, load);
    }

    /** Hands each event to the app's callback as it comes, and ends the request after a dismiss or fail. */
    private static TakeoverCallback ending(final TakeoverCallback app) {
        return new TakeoverCallback() {
            @Override
            public void onTakeoverRequestStart(TakeoverEvent event) {
                app.onTakeoverRequestStart(event);
            }

            @Override
            public void onTakeoverLoad(TakeoverEvent event, TakeoverResponse response) {
                app.onTakeoverLoad(event, response);
            }

            @Override
            public void onTakeoverDismiss(TakeoverEvent event) {
                // The end follows the dismiss here and the fail below, so the app sees one end per
                // served or failed request.
                app.onTakeoverDismiss(event);
                app.onTakeoverRequestEnd(event);
            }

            @Override
            public void onTakeoverFail(TakeoverEvent event, GalnofenException exception) {
                app.onTakeoverFail(event, exception);
                app.onTakeoverRequestEnd(event);
            }

            @Override
            public void onTakeoverRequestEnd(TakeoverEvent event) {
                app.onTakeoverRequestEnd(event);
            }
        };
    }
}
