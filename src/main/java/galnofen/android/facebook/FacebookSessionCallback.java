package galnofen.android.facebook;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * The Facebook session: logged in, login cancelled, logged out, or the login failed.
 */
public interface FacebookSessionCallback extends GalnofenCallback {

    void onFacebookLogin();

    /**
     * A cancelled login, kept apart from a failure, which goes to onFacebookSessionFail.
     */
    void onFacebookCancelLogin();

    void onFacebookLogout();

    void onFacebookSessionFail(Exception exception);
}
