package galnofen.android.util;

public class KeyValidation {

    /** Names starting with this prefix belong to the SDK itself. */
    public static final String RESERVED_PREFIX = "galnofen";

    /**
     * Returns the name unchanged, or throws IllegalArgumentException when it lies in the reserved
     * namespace.
     */
    public static String validateReservedNamespace(String name) {
        // The check ignores case, so "GalnofenX" is rejected too; a null name passes through
        // unchanged.
        if (name != null && name.toLowerCase().startsWith(RESERVED_PREFIX)) {
            throw new IllegalArgumentException("reserved namespace: " + name);
        }
        return name;
    }
}
