package galnofen.android.bannerad;

/**
 * The banner sizes the app may ask for, in dp.
 */
public enum BannerSize {
    /**
     * The default a BannerAdEvent starts with.
     */
    Size320x50,
    Size720x120
}
