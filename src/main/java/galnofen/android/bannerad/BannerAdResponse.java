package galnofen.android.bannerad;

import android.view.View;

/**
 * A loaded banner: the view the app places.
 */
public class BannerAdResponse {

    private final View bannerAdView;

    public BannerAdResponse(View bannerAdView) {
        this.bannerAdView = bannerAdView;
    }

    public View getBannerAdView() {
        return bannerAdView;
    }
}
