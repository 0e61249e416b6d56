/* Stand-in for the maker's framework (outside code): AES text encryption for storage and server. */
package com.mt.sdk.framework.safe;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding. The AES-128 key is the first 16 bytes of SHA-256 over the key string
 * (UTF-8); the two-key form uses key1 + ":" + key2. Output is Base64 (no line breaks) of a random
 * 16-byte IV followed by the ciphertext. Empty input, or input that does not decrypt, gives "".
 */
public final class TNEncrypt {
    private static final String STORAGE_KEY = "com.mt.sdk.framework.safe.storage";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private TNEncrypt() {
    }

    /** Storage form with the built-in key. */
    public static String encryptInfo(String text) {
        return encrypt(STORAGE_KEY, text);
    }

    public static String decryptInfo(String text) {
        return decrypt(STORAGE_KEY, text);
    }

    public static String encryptInfo(String key, String text) {
        return encrypt(key, text);
    }

    public static String decryptInfo(String key, String text) {
        return decrypt(key, text);
    }

    /** Server protocol form. */
    public static String encryptDInfo(String key1, String key2, String text) {
        return encrypt(key1 + ":" + key2, text);
    }

    public static String decryptDInfo(String key1, String key2, String text) {
        return decrypt(key1 + ":" + key2, text);
    }

    private static String encrypt(String key, String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES unavailable", e);
        }
    }

    private static String decrypt(String key, String text) {
        if (text == null || text.trim().isEmpty()) {
            return "";
        }
        try {
            byte[] data = Base64.getDecoder().decode(text.trim());
            if (data.length < IV_LENGTH * 2 || (data.length - IV_LENGTH) % 16 != 0) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key),
                    new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            // Strict decoding: a wrong key that happens to pass the padding check gives "".
            return StandardCharsets.UTF_8.newDecoder()
                    .onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(plain))
                    .toString();
        } catch (IllegalArgumentException | GeneralSecurityException | CharacterCodingException e) {
            return "";
        }
    }

    private static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
