/*
 * The exception raised by API lookups and sends, built from either a message or the failure that
 * caused it.
 */
package galnofen.android.core.api.exception;

import galnofen.android.GalnofenException;

public class ApiException extends GalnofenException {

    private static final long serialVersionUID = 1L;

    public ApiException(String message) {
        super(message);
    }

    public ApiException(Throwable cause) {
        super(cause);
    }
}
