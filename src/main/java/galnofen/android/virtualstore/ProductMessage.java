package galnofen.android.virtualstore;

import galnofen.android.message.TextMessage;

import org.json.JSONObject;

/**
 * A message that grants a quantity of a product: {"ty": "pr", "productId", "qty", "text",
 * "source", ...}.
 */
public class ProductMessage extends TextMessage {

    private static final long serialVersionUID = 1L;
    private final String productId;
    private final int quantity;

    public ProductMessage(JSONObject msg) {
        super(msg);
        productId = msg.optString("productId", "");
        // A missing or non-numeric qty gives 0.
        quantity = msg.optInt("qty", 0);
    }

    /** The catalog's product, or one with only the id when the catalog has none. */
    public Product getProduct() {
        // Looked up on every call, so it follows the current catalog; never null.
        return VirtualStore.findProduct(productId);
    }

    public int getQuantity() {
        return quantity;
    }
}
