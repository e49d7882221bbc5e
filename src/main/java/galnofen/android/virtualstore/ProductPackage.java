package galnofen.android.virtualstore;

import org.json.JSONObject;

/**
 * What the player buys: a quantity of one product, under a package id that is the app sku.
 * In the catalog: {"packageId", "name", "description", "image", "price", "quantity",
 * "productId", "promotion", "cargo"}.
 */
public class ProductPackage {

    private final String packageId;
    private final String name;
    private final String description;
    private final String image;
    private final String price;
    private final int quantity;
    private final Product product;
    private final boolean promotion;
    private final JSONObject cargo;

    /**
     * json must not be null; missing strings become "", a missing promotion false.
     */
    public ProductPackage(JSONObject json, Product product) {
        packageId = json.optString("packageId", "");
        name = json.optString("name", "");
        description = json.optString("description", "");
        image = json.optString("image", "");
        // The price is kept as the catalog's string and never parsed.
        price = json.optString("price", "");
        // A missing or non-numeric quantity gives 0.
        quantity = json.optInt("quantity", 0);
        promotion = json.optBoolean("promotion", false);
        cargo = json.optJSONObject("cargo");
        // The product is not read from json here; VirtualStore finds it by the json's productId
        // and passes it in.
        this.product = product;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** The image URL; "" when there is none. */
    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    /** Never null. */
    public Product getProduct() {
        return product;
    }

    public boolean isPromotion() {
        return promotion;
    }

    /** May be null. */
    public JSONObject getCargo() {
        return cargo;
    }
}
