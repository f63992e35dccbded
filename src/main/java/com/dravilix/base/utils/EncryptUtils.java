/*
 * Symmetric AES helpers: encrypt turns UTF-8 text into Base64 text, encryptBytes returns that
 * text's bytes, and decrypt reverses encrypt. All three funnel into doFinal, which builds a fresh
 * Cipher on every call, so no cipher state is shared between threads.
 */
package com.dravilix.base.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with the UTF-8 bytes of the caller's key (16, 24 or 32 bytes);
 * ciphertext travels as Base64 text. Failures give null.
 */
public class EncryptUtils {
    private static final String TAG = "EncryptUtils";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static byte[] doFinal(int mode, byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key must come to 16, 24 or 32 bytes; any other length makes init throw, and the
        // public methods then return null.
        cipher.init(mode, new SecretKeySpec(key.getBytes(UTF8), "AES"));
        return cipher.doFinal(data);
    }

    /**
     * @return the Base64 text of the ciphertext
     */
    public static String encrypt(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            // NO_WRAP keeps the text on one line; an empty string still pads to one 16-byte block,
            // which is 24 Base64 characters.
            return Base64.encodeToString(doFinal(Cipher.ENCRYPT_MODE, data.getBytes(UTF8), key), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encrypt", e);
            return null;
        }
    }

    /**
     * The encrypted text as a request body (UTF-8 bytes of {@link #encrypt(String, String)}).
     */
    public static byte[] encryptBytes(String data, String key) {
        String text = encrypt(data, key);
        return text != null ? text.getBytes(UTF8) : null;
    }

    /**
     * @param data Base64 text of the ciphertext
     */
    public static String decrypt(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            // trim drops surrounding whitespace such as a trailing newline; bad Base64, a wrong
            // key or bad padding all end in null.
            return new String(doFinal(Cipher.DECRYPT_MODE, Base64.decode(data.trim(), Base64.DEFAULT), key), UTF8);
        } catch (Exception e) {
            Log.e(TAG, "decrypt", e);
            return null;
        }
    }
}
