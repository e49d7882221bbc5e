package galnofen.android.iap.impl;

/**
 * Payment failure type; the class name is spelled as declared.
 */
public class IapPaymentInvaildException extends IapException {
    /**
     * Constructs a new {@code IapPaymentInvaildException}.
     * 
     * @param detailMessage a message describing the error.
     */
    public IapPaymentInvaildException(String detailMessage) {
        super(detailMessage);
    }
}
