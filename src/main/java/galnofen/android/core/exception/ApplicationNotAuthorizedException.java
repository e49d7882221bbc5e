/*
 * A GalnofenException built only from a message, with no cause constructor.
 */
package galnofen.android.core.exception;

import galnofen.android.GalnofenException;

public class ApplicationNotAuthorizedException extends GalnofenException {

    private static final long serialVersionUID = 1L;

    public ApplicationNotAuthorizedException(String message) {
        super(message);
    }
}
