/*
 * IapException subtype for restore failures, built from a message or a wrapped cause.
 */
package galnofen.android.iap.impl;

/**
 * Indicate Iap restore errors. 
 */
public class IapRestoreException extends IapException {

    public IapRestoreException(String detailMessage) {
        super(detailMessage);
    }    
    
    public IapRestoreException(Throwable throwable) {
        super(throwable);
    }
}
