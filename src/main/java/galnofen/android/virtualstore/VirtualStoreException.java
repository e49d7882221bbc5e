/*
 * Carries why a store purchase or restore failed, either as a message or by wrapping the exception
 * that caused it.
 */
package galnofen.android.virtualstore;

import galnofen.android.GalnofenException;

/**
 * Why a purchase or a restore failed.
 */
public class VirtualStoreException extends GalnofenException {

    private static final long serialVersionUID = 1L;

    public VirtualStoreException(String message) {
        super(message);
    }

    public VirtualStoreException(Throwable cause) {
        super(cause);
    }
}
