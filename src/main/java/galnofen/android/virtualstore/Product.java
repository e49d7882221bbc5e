package galnofen.android.virtualstore;

import org.json.JSONObject;

/**
 * A product of the catalog: {"id", "name", "description", "type": "Consumable"|"NonConsumable",
 * "image": url, "cargo": {...}}.
 */
public class Product {

    private final String id;
    private final String name;
    private final String description;
    private final ProductType type;
    private final String image;
    private final JSONObject cargo;

    public Product(JSONObject json) {
        // Missing strings become "", so the string getters never return null.
        id = json.optString("id", "");
        name = json.optString("name", "");
        description = json.optString("description", "");
        // Only exactly "NonConsumable" makes a non-consumable; a missing, misspelt or differently
        // cased type gives Consumable.
        type = "NonConsumable".equals(json.optString("type")) ? ProductType.NonConsumable : ProductType.Consumable;
        image = json.optString("image", "");
        // No cargo, or a cargo that is not an object, leaves null.
        cargo = json.optJSONObject("cargo");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public ProductType getType() {
        return type;
    }

    /** The image URL; "" when there is none. */
    public String getImage() {
        return image;
    }

    /** May be null. */
    public JSONObject getCargo() {
        return cargo;
    }
}
