/*
 * Encrypts and decrypts strings with one key fixed at construction. The output of encrypt is
 * exactly what decrypt expects, so a value decrypts only with an instance built from the same API
 * key.
 */
package galnofen.android.core.services;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import galnofen.android.GalnofenException;

/**
 * AES-128/CBC with a key derived from the API key (the first 16 bytes of its SHA-256). Each
 * value gets a random IV, written in front of the cipher text; the whole is Base64.
 */
public class AESEncryptor implements Encryptor {

    /**
     * PKCS5 padding fills up to the next 16-byte block: a 5-byte value gives 16 cipher bytes, 32
     * with the IV, and 44 Base64 characters, while a 16-byte value gives 48 bytes and 64
     * characters.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    public AESEncryptor(String apiKey) {
        try {
            // A null API key, or a missing SHA-256 or UTF-8, fails here and is rethrown as
            // IllegalStateException.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(apiKey.getBytes("UTF-8"));
            // Taking 16 of the 32 digest bytes gives a 128-bit AES key.
            key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String encrypt(String plain) throws GalnofenException {
        try {
            byte[] iv = new byte[16];
            // A fresh IV for each call makes equal inputs encrypt to different outputs.
            random.nextBytes(iv);
            // Cipher objects are not thread-safe, so each call makes its own.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new GalnofenException(e);
        }
    }

    @Override
    public String decrypt(String cipherText) throws GalnofenException {
        try {
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 16 decoded bytes are the IV; input shorter than that, or that fails to
            // decrypt, surfaces as GalnofenException.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (Exception e) {
            throw new GalnofenException(e);
        }
    }
}
