package galnofen.android.virtualstore;

/**
 * Whether a product is used up (coins, lives) or kept once bought (a level, no ads).
 */
public enum ProductType {
    /**
     * Also the type of a catalog product whose type is missing or unrecognised.
     */
    Consumable,
    NonConsumable
}
