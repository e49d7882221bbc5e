package galnofen.android.iap.impl;

/**
 * Thrown for the app store sku case its name gives; it holds only a message.
 */
public class IapAppStoreSkuNotAvailableException extends IapException {
    /**
     * Constructs a new {@code IapAppStoreSkuNotAvailableException}.
     * 
     * @param detailMessage a message describing the error.
     */
    public IapAppStoreSkuNotAvailableException(String detailMessage) {
        super(detailMessage);
    }
}
