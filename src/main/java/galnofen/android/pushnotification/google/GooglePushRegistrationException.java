package galnofen.android.pushnotification.google;

import galnofen.android.GalnofenException;

/** The push service refused the registration; the message is its error. */
public class GooglePushRegistrationException extends GalnofenException {

    /**
     * The error is the push service's error code, kept as the message.
     */
    public GooglePushRegistrationException(String error) {
        super(error);
    }
}
