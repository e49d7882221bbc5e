package galnofen.android.bannerad;

import galnofen.android.GalnofenException;
import galnofen.android.core.callback.GalnofenCallback;

/**
 * A banner load, told synchronously: init (the callback sets the size it wants), then load with
 * the banner's view, or fail; dismiss when a shown banner closes.
 */
public interface BannerAdCallback extends GalnofenCallback {

    /**
     * Set the wanted size on the event here; it defaults to 320x50.
     */
    void onBannerAdInit(BannerAdEvent event);

    void onBannerAdLoad(BannerAdEvent event, BannerAdResponse response);

    void onBannerAdDismiss(BannerAdEvent event);

    /**
     * The exception's message gives the reason: either no network is configured, or none in this
     * SDK serves the banner.
     */
    void onBannerAdFail(BannerAdEvent event, GalnofenException exception);
}
