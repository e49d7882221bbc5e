package galnofen.android.core.api;

/**
 * Why a call failed: the server's error (with its subtype, e.g. BAD_RECEIPT), or a transport
 * failure or server fault (transient: the call may succeed if sent again).
 */
public class ApiError {

    private final String subtype;
    private final String message;
    /**
     * True only when every URL failed without a final answer.
     */
    private final boolean transientError;

    public ApiError(String subtype, String message, boolean transientError) {
        this.subtype = subtype;
        this.message = message;
        this.transientError = transientError;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getMessage() {
        return message;
    }

    public boolean isTransient() {
        return transientError;
    }

    @Override
    public String toString() {
        // The subtype may be null, which prints as "null: message".
        return subtype + ": " + message;
    }
}
