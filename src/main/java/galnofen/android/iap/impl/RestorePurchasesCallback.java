package galnofen.android.iap.impl;

import java.util.List;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Callback as restore purchase request updates is received.
 */
public interface RestorePurchasesCallback extends GalnofenCallback {

    /**
     * Callback as restore purchase has completed.
      * @param productIds A list of restored product identifers, could be empty.
     */
    public void onRestoreComplete(List<String> productIds);
    
    /**
     * Callback as restore purchase has failed.
     * @param exception the fail reason.
     */
    public void onRestoreFail(IapException exception);
}
