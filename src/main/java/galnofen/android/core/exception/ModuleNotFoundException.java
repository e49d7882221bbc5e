/*
 * A GalnofenException built only from a message; it has no cause constructor.
 */
package galnofen.android.core.exception;

import galnofen.android.GalnofenException;

public class ModuleNotFoundException extends GalnofenException {

    private static final long serialVersionUID = 1L;

    public ModuleNotFoundException(String message) {
        super(message);
    }
}
