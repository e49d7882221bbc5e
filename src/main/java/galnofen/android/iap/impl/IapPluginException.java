package galnofen.android.iap.impl;

/**
 * Error from a plugin. It can take a message, or a cause to wrap another failure.
 */
public class IapPluginException extends IapException {

    /**
     * Constructs a new {@code IapPluginException}.
     *
     * @param message the detail message
     */
    public IapPluginException(String message) {
        super(message);
    }

    /**
     * Constructs a new {@code IapPluginException}.
     * 
     * @param cause the cause or null if no cause exists
     */
    public IapPluginException(Throwable cause) {
        super(cause);
    }    
}
