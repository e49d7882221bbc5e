package galnofen.android.iap.impl;

/**
 * Payment failure type named for payments that are not allowed; it holds only a message.
 */
public class IapPaymentNotAllowedException extends IapException {
    /**
     * Constructs a new {@code IapPaymentNotAllowedException}.
     * 
     * @param detailMessage a message describing the error.
     */
    public IapPaymentNotAllowedException(String detailMessage) {
        super(detailMessage);
    }
}
