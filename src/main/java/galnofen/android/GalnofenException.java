package galnofen.android;

/**
 * Checked exception of the Galnofen SDK. A cause given at construction is kept as the
 * encapsulated exception.
 */
public class GalnofenException extends Exception {

    private static final long serialVersionUID = 1L;

    public GalnofenException(String message) {
        super(message);
    }

    public GalnofenException(Throwable cause) {
        // The message is the cause's toString; a null cause gives a null message.
        super(cause == null ? null : cause.toString(), cause);
    }

    public boolean hasEncapsulatedException() {
        return getCause() != null;
    }

    public Throwable getEncapsulatedException() {
        return getCause();
    }
}
