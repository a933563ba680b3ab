/*
 * Encrypts text to Base64 and decrypts it back using AES in CBC mode with a fixed key and IV.
 * encrypt and decrypt each build a new Cipher through cipher, so no cipher state carries over from
 * one call to the next.
 */
package com.dalnezo.gp.SdkTool;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the SDK's key, Base64 text on the outside.
 */
public class AESEncode {

    /**
     * For AES the key must be 16, 24 or 32 bytes long and the IV 16 bytes, or init in cipher
     * throws.
     */
    private static final byte[] KEY = "DalnezoPayAesKey".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "DalnezoPayAesIv0".getBytes(StandardCharsets.UTF_8);

    public String encrypt(String text) throws Exception {
        // The text is encoded as UTF-8 bytes. NO_WRAP keeps the Base64 on one line, and decrypt
        // decodes with the same flag.
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public String decrypt(String text) throws Exception {
        // Base64.decode throws on malformed text, and doFinal throws on ciphertext whose padding
        // does not check out. Both exceptions reach the caller.
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
