/*
 * Static entry points that start a purchase or a restore through the IapModule once Galnofen is
 * ready and the application is authorized. Any exception raised on the way is logged, then wrapped
 * in an IapException and handed to the registered PurchaseCallback or RestorePurchasesCallback,
 * but only if Galnofen is ready, since the callback center is reached through it.
 */
package galnofen.android.iap.impl;

import android.app.Activity;

import galnofen.android.Galnofen;
import galnofen.android.core.exception.ApplicationNotAuthorizedException;
import galnofen.android.extensions.IapModule;
import galnofen.android.util.Logger;

public class Iap {

    private static Logger log = new Logger(Iap.class);

    /**
     * Initiates an IapTransaction for the product represented by the given
     * productId.
     *
     * @param productId the product's identifier
     * @param activity the context's activity
     */
    public static void requestPurchase(String productId, Activity activity) {
        try {
                        
            // The isReady test short-circuits, so getInstance is reached only when Galnofen is
            // ready. Throwing here sends the failure into the catch below. For example, a ready
            // but unauthorized application ends in onPurchaseFail with the
            // ApplicationNotAuthorizedException wrapped, and the caller sees no exception.
            if (!Galnofen.isReady() || !Galnofen.getInstance().getGalnofenContext().isApplicationAuthoirized()){
                log.e("Application is not Authorized or Galnofen is not ready.");
                throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
            }
            
            IapModule iapModule = IapModule.getModule();
            iapModule.requestPurchase(productId, activity);
        } catch (Exception ex) {
            log.d(ex);
            // If Galnofen is not ready the failure is only logged, since no callback center can be
            // reached.
            if (Galnofen.isReady()) {
                PurchaseCallback purchaseCallback = Galnofen.getInstance().getGalnofenServices().getCallbackCenter().getCallback(PurchaseCallback.class);
                // The caught exception is wrapped through IapException(Throwable), so callers
                // always receive an IapException whatever was thrown.
                purchaseCallback.onPurchaseFail(productId, new IapException(ex));
            }
        }
    }

    public static void requestRestore() {
        try {
           
             // Same gate as requestPurchase; a failure here reaches the RestorePurchasesCallback
             // instead.
             if (!Galnofen.isReady() || !Galnofen.getInstance().getGalnofenContext().isApplicationAuthoirized()){
                log.e("Application is not Authorized or Galnofen is not ready.");
                throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
            }
            
            IapModule iapModule = IapModule.getModule();
            iapModule.restorePurchases();
        } catch (Exception ex) {
            log.d(ex);
            if (Galnofen.isReady()) {
                RestorePurchasesCallback restoreCallback = Galnofen.getInstance().getGalnofenServices().getCallbackCenter().getCallback(RestorePurchasesCallback.class);
                restoreCallback.onRestoreFail(new IapException(ex));
            }
        }
    }
}
