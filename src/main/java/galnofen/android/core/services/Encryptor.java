package galnofen.android.core.services;

import galnofen.android.GalnofenException;

/**
 * Turns text into cipher text and back.
 */
public interface Encryptor {

    String encrypt(String plain) throws GalnofenException;

    /**
     * Failures are thrown as GalnofenException.
     */
    String decrypt(String cipher) throws GalnofenException;
}
