package galnofen.android.pushnotification.google;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * The outcome of the registration with Google's push service.
 */
public interface GooglePushNotificationCallback extends GalnofenCallback {

    /**
     * Told the id the push service issued for this install.
     */
    void onGooglePushRegister(String registrationId);

    void onGooglePushRegistrationFail(GooglePushRegistrationException exception);

    void onGooglePushUnregister(String registrationId);
}
