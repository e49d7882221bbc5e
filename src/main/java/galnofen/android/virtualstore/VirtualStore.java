package galnofen.android.virtualstore;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.Galnofen;
import galnofen.android.core.GalnofenServices;
import galnofen.android.iap.impl.Iap;
import galnofen.android.iap.impl.IapException;
import galnofen.android.iap.impl.PurchaseCallback;
import galnofen.android.iap.impl.RestorePurchasesCallback;
import galnofen.android.iap.impl.callback.IapModuleLifeCycleCallback;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's store: the catalog of products and packages, and the purchase and restore of
 * packages (a package id is the app sku). The catalog is the envars section "virtualstore":
 * {"products": [Product...], "packages": [ProductPackage...]}.
 * <p>
 * An instance, registered at boot, receives the purchase engine's results by sku and hands them
 * on to the ProductPurchaseStatusCallbacks with their package.
 */
public class VirtualStore implements PurchaseCallback, RestorePurchasesCallback, IapModuleLifeCycleCallback {

    public static final String ENVARS_KEY = "virtualstore";
    private static final Logger log = new Logger(VirtualStore.class);
    private final GalnofenServices galnofenServices;

    public VirtualStore(GalnofenServices galnofenServices) {
        this.galnofenServices = galnofenServices;
    }

    /** Buys the package; the outcome comes to the ProductPurchaseStatusCallbacks. */
    public static void purchase(String packageId, Activity activity) {
        // The outcome reaches the status callbacks through this class's PurchaseCallback methods,
        // keyed by sku.
        Iap.requestPurchase(packageId, activity);
    }

    /** Restores the packages bought before; the outcome comes to the ProductPurchaseStatusCallbacks. */
    public static void restore() {
        Iap.requestRestore();
    }

    /** The catalog's products of those ids, in that order; unknown ids are left out. */
    public static ArrayList<Product> queryProducts(String... ids) {
        ArrayList<Product> products = new ArrayList<Product>();
        // A null ids array gives an empty list; duplicate ids give duplicate entries.
        for (int i = 0; ids != null && i < ids.length; i++) {
            JSONObject json = find("products", "id", ids[i]);
            if (json != null) {
                products.add(new Product(json));
            }
        }
        return products;
    }

    /** The catalog's packages of those ids, in that order; unknown ids are left out. */
    public static ArrayList<ProductPackage> queryProductPackages(String... ids) {
        ArrayList<ProductPackage> packages = new ArrayList<ProductPackage>();
        for (int i = 0; ids != null && i < ids.length; i++) {
            JSONObject json = find("packages", "packageId", ids[i]);
            if (json != null) {
                // The product is found by the package's productId; an unknown one still gives a
                // product with only that id.
                packages.add(new ProductPackage(json, findProduct(json.optString("productId"))));
            }
        }
        return packages;
    }

    /** The catalog's product, or one with only the id. */
    static Product findProduct(String id) {
        JSONObject json = find("products", "id", id);
        // An unknown id gives a product with that id, "" for the other strings, Consumable and
        // null cargo.
        return new Product(json != null ? json : idOnly("id", id));
    }

    /** The catalog's package of that sku, or one with only the id, so the game always gets one. */
    static ProductPackage findPackage(String sku) {
        JSONObject json = find("packages", "packageId", sku);
        if (json == null) {
            // For an unknown sku the package has only its id: quantity 0, price "" and the product
            // found for an empty productId.
            json = idOnly("packageId", sku);
        }
        return new ProductPackage(json, findProduct(json.optString("productId")));
    }

    private static JSONObject idOnly(String key, String id) {
        JSONObject json = new JSONObject();
        try {
            // A failure is only logged; the object is returned, possibly empty.
            json.put(key, id);
        } catch (Exception e) {
            log.d(e);
        }
        return json;
    }

    /** The catalog entry of the list whose key is id, or null; never throws. */
    private static JSONObject find(String list, String key, String id) {
        try {
            // The catalog is read anew on each lookup; a missing section, a null on the way or any
            // other exception ends in null.
            JSONArray entries = Galnofen.getInstance().getGalnofenServices().getEnvars().getJson(ENVARS_KEY).optJSONArray(list);
            for (int i = 0; entries != null && i < entries.length(); i++) {
                JSONObject entry = entries.optJSONObject(i);
                // The first match wins; a null id never matches.
                if (entry != null && entry.optString(key).equals(id)) {
                    return entry;
                }
            }
        } catch (Exception e) {
            log.d(e);
        }
        return null;
    }

    /**
     * Looked up on every result rather than kept; the catalog lookups go through
     * Galnofen.getInstance() instead of galnofenServices.
     */
    private ProductPurchaseStatusCallback getStatusCallback() {
        return galnofenServices.getCallbackCenter().getCallback(ProductPurchaseStatusCallback.class);
    }

    @Override
    public void onPurchaseComplete(String productId) {
        // The engine reports an sku, which is turned into the package of that id.
        getStatusCallback().onProductPurchaseComplete(findPackage(productId));
    }

    @Override
    public void onPurchaseFail(String productId, IapException exception) {
        // The engine's exception becomes the cause of the store exception.
        getStatusCallback().onProductPurchaseFail(findPackage(productId), new VirtualStoreException(exception));
    }

    @Override
    public void onPurchaseCancel(String productId) {
        getStatusCallback().onProductPurchaseCancel(findPackage(productId));
    }

    @Override
    public void onRestoreComplete(List<String> productIds) {
        List<ProductPackage> packages = new ArrayList<ProductPackage>();
        // One package per restored sku, in the engine's order, including skus the catalog lacks.
        for (String productId : productIds) {
            packages.add(findPackage(productId));
        }
        getStatusCallback().onProductRestoreComplete(packages);
    }

    @Override
    public void onRestoreFail(IapException exception) {
        getStatusCallback().onProductRestoreFail(new VirtualStoreException(exception));
    }

    @Override
    public void onIapReady() {
        // Readiness is only logged; the status callbacks are not told.
        log.d("purchases can be made");
    }

    @Override
    public void onIapNotReady() {
        log.d("purchases cannot be made now");
    }
}
