/*
 * Encrypts strings with AES under a key rebuilt on every call and returns the ciphertext as Base64
 * text. decrypt reverses both steps with the same key and flags.
 */
package co.torrafen.fiskal.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reverzibilna zaštita lozinki spremljenih u postavkama (AES, zapis u Base64).
 * Null ostaje null.
 */
public class SimpleProtector {

    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

    private static SecretKeySpec key() throws Exception {
        // The key is the first 16 bytes of a SHA-256 digest of a fixed string, which makes it
        // AES-128 and the same on every call.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("co.torrafen.fiskal".getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    public static String encrypt(String value) throws Exception {
        if (value == null) return null;
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key());
        // NO_WRAP keeps the output on one line. decrypt must decode with the same flag.
        return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String value) throws Exception {
        if (value == null) return null;
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key());
        return new String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
