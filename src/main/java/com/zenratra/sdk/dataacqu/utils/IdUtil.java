/*
 * Makes identifiers: a random UUID string, or the MD5 hex digest of a string.
 */
package com.zenratra.sdk.dataacqu.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

public class IdUtil {

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, or "" if the digest is not available.
     */
    public static String getMD5(String str) {
        try {
            // A null str throws inside the try, so it also yields "".
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff turns the signed byte into 0–255 so %02x always prints two digits; for
                // example, byte -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
