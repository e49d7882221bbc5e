package galnofen.android.iap.impl;

/**
 * Raised when the server reports a BAD_RECEIPT subtype while verifying a purchase.
 */
public class IapBadReceiptException extends IapException {
    /**
     * Constructs a new {@code IapBadReceiptException}.
     * 
     * @param detailMessage a message describing the error.
     */
    public IapBadReceiptException(String detailMessage) {
        super(detailMessage);
    }
}
