/*
 * Encrypts and decrypts text with AES/CBC/PKCS5 padding and Base64. Each public method calls crypt
 * with a mode and one of two fixed key strings, so messages and passwords never share a key.
 */
package backyard.de.WebApi;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding, Base64 text) with the app's own keys. encrypt2 is deterministic, since
 * the club password is compared on the phone; chat messages use their own key.
 */
public class AESCrypt {

    private static final String KEY = "afcoach-backyard-passwords";
    private static final String MESSAGE_KEY = "afcoach-backyard-messages";

    public String encrypt2(String text) throws Exception {
        return crypt(Cipher.ENCRYPT_MODE, KEY, text);
    }

    public String decrypt(String text) throws Exception {
        return crypt(Cipher.DECRYPT_MODE, KEY, text);
    }

    public String encryptMessage(String text) throws Exception {
        return crypt(Cipher.ENCRYPT_MODE, MESSAGE_KEY, text);
    }

    public String decryptMessage(String text) throws Exception {
        return crypt(Cipher.DECRYPT_MODE, MESSAGE_KEY, text);
    }

    private static String crypt(int mode, String key, String text) throws Exception {
        // The key is the 32-byte SHA-256 of the key string, giving AES-256, and its last 16 bytes
        // double as the IV. Key and IV are thus fixed per key string, so equal texts always give
        // equal Base64.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(hash, "AES"), new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
        if (mode == Cipher.ENCRYPT_MODE)
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        // Text from the other key or altered Base64 can make doFinal throw, which reaches the
        // caller.
        return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
