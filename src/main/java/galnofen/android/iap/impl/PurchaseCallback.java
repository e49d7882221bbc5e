package galnofen.android.iap.impl;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Callback as a purchase update is received. Each update may reflect a completed purchase, a failure, or a cancellation.
 */
public interface PurchaseCallback extends GalnofenCallback {
    

    /**
     * Callback as a purchase has completed.
     * @param productId Product identifier of the purchased product.
     */
    public void onPurchaseComplete(String productId);
    
    /**
     * Callback as a purchase has failed.
     * @param productId Product identifier of the purchased product.
     * @param exception Exception with failure reason.
     */
    public void onPurchaseFail(String productId, IapException exception);


    /**
     * Callback as a purchase is a cancellation.
     * @param productId Product identifier of the purchased product. 
     */
    public void onPurchaseCancel(String productId);
}
