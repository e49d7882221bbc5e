package galnofen.android.virtualstore;

import java.util.List;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * The outcome of VirtualStore.purchase and VirtualStore.restore.
 */
public interface ProductPurchaseStatusCallback extends GalnofenCallback {

    /**
     * The package is never null: an sku missing from the catalog still gives one with only its id.
     */
    void onProductPurchaseComplete(ProductPackage productPackage);

    void onProductPurchaseFail(ProductPackage productPackage, VirtualStoreException exception);

    void onProductPurchaseCancel(ProductPackage productPackage);

    /** @param productPackages the packages restored; empty when nothing was bought */
    void onProductRestoreComplete(List<ProductPackage> productPackages);

    void onProductRestoreFail(VirtualStoreException exception);
}
