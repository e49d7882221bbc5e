package galnofen.android.util;

import java.util.UUID;

public class UUIDGenerator {

    /**
     * A random (version 4) UUID; its bits come from a SecureRandom.
     */
    public static String generateSecureUUID() {
        // The string has 36 characters in the hyphenated 8-4-4-4-12 form.
        return UUID.randomUUID().toString();
    }
}
