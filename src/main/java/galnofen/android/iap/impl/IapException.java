/*
 * Base exception for IAP failures; callers receive it or a subclass through the purchase and
 * restore callbacks.
 */
package galnofen.android.iap.impl;

import galnofen.android.GalnofenException;

/**
 * Indicate Iap errors. 
 */
public class IapException extends GalnofenException {
    
    public IapException(String detailMessage) {
        super(detailMessage);
    }    
    
    public IapException(Throwable throwable) {
        super(throwable);
    }
}
