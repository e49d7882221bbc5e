package galnofen.android.iap.impl;

/**
 * Thrown for the app sku case its name gives; it holds only a message.
 */
public class IapAppSkuNotAvailableException extends IapException {
    /**
     * Constructs a new {@code IapAppSkuNotAvailableException}.
     * 
     * @param detailMessage a message describing the error.
     */
    public IapAppSkuNotAvailableException(String detailMessage) {
        super(detailMessage);
    }
}
