package galnofen.android.bannerad;

import android.app.Activity;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Banner ads. The networks for a banner name are those the envars list under
 * "mediation" -> "bannerad" -> name -> "plugins". No plugin of this SDK serves banners, so
 * after init every load fails, saying why.
 */
public class BannerAds {

    public static final String MEDIATION_KEY = "bannerad";
    private static final Logger logger = new Logger(BannerAds.class);

    public static void loadBannerAd(String name, JSONObject cargo, Activity activity) {
        Galnofen galnofen = Galnofen.getInstance();
        if (galnofen == null) {
            // Before Galnofen is created no callback is called at all; the call is only logged.
            logger.w("banner %s before Galnofen.onCreate", name);
            return;
        }
        BannerAdCallback callback = galnofen.getGalnofenServices().getCallbackCenter().getCallback(BannerAdCallback.class);
        BannerAdEvent event = new BannerAdEvent(cargo);
        // Init is still called, so the callback always sees init followed by fail.
        callback.onBannerAdInit(event);
        JSONArray plugins = galnofen.getMediationManager().getMediationConfig(MEDIATION_KEY, name).optJSONArray("plugins");
        // A missing or empty plugins array gives the "not configured" reason.
        String reason = plugins == null || plugins.length() == 0 ? "No banner ad is configured for " + name
                : "No banner ad network in this SDK serves " + name + " (configured: " + plugins + ")";
        logger.w(reason);
        callback.onBannerAdFail(event, new GalnofenException(reason));
    }
}
