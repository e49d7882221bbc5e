package galnofen.android.facebook;

import galnofen.android.GalnofenException;

/**
 * A Graph API call that could not be made or that Facebook refused.
 */
public class FacebookApiException extends GalnofenException {

    private static final long serialVersionUID = 1L;

    /**
     * A failure that has only a text and no underlying exception.
     */
    public FacebookApiException(String message) {
        super(message);
    }

    /**
     * Wraps a lower failure and keeps it as the cause.
     */
    public FacebookApiException(Throwable cause) {
        super(cause);
    }
}
