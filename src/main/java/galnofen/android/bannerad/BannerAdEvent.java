package galnofen.android.bannerad;

import org.json.JSONObject;

/**
 * One banner load as its callbacks see it: the caller's cargo (may be null) and
 * the size the app sets at init.
 */
public class BannerAdEvent {

    private final JSONObject cargo;
    /**
     * Volatile, since init may set the size on one thread and another may read it.
     */
    private volatile BannerSize bannerSize = BannerSize.Size320x50;

    public BannerAdEvent(JSONObject cargo) {
        this.cargo = cargo;
    }

    public JSONObject getCargo() {
        return cargo;
    }

    public BannerSize getBannerSize() {
        return bannerSize;
    }

    public void setBannerSize(BannerSize bannerSize) {
        this.bannerSize = bannerSize;
    }
}
