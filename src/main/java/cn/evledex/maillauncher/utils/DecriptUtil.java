/*
 * Hex digest helper that rethrows its checked exceptions as IllegalStateException, so callers need
 * no try block.
 */
package cn.evledex.maillauncher.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DecriptUtil {
    /** SHA-1 of the UTF-8 text as lower-case hex */
    public static String SHA1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns a negative byte into 0–255 and %02x pads to two digits, so byte
                // -1 gives "ff" and 10 gives "0a"; a SHA-1 result is always 40 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
