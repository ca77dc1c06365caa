/*
 * Converts hex text to bytes and hashes strings into hex. digestHex hashes UTF-8 text and formats
 * the first 16 digest bytes through the hexDigits table. hashToBytes decodes that hex back into
 * bytes with hexToBytes. Decoding reads two characters at a time, turns each into a nibble value
 * with hexCharValue and joins the pair in pairToByte.
 */
package cn.evledex.automail.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HexUtils {
    static char[] hexDigits = {};

    private static char hexCharValue(char hexChar) {
        if (hexChar >= '0' && hexChar <= '9') {
            return (char) (hexChar - '0');
        } else if (hexChar >= 'a' && hexChar <= 'f') {
            return (char) (hexChar - 'a' + 10);
        } else if (hexChar >= 'A' && hexChar <= 'F') {
            return (char) (hexChar - 'A' + 10);
        } else {
            // Any character outside 0-9, a-f and A-F becomes a space, char 32, which then enters
            // pairToByte's arithmetic instead of raising an error.
            return ' ';
        }
    }

    private static byte pairToByte(char pair[]) {
        char[] chars = new char[2];
        chars[0] = hexCharValue(pair[0]);
        chars[1] = hexCharValue(pair[1]);
        // The first nibble is shifted into bits 4 to 7 and the second is ORed in. For example,
        // "3f" gives 3 << 4 = 48, OR 15 = 63, which is byte 0x3f.
        int hi = chars[0] << 4;
        byte b = (byte) (hi | chars[1]);
        return b;
    }

    /**
     * hexadecimal string 转化为byte[]
     *
     * @param hexStr 待转化的16进制字符串
     * @return 16进制字符串对应的字节数组
     */
    public static byte[] hexToBytes(char[] hexStr) {
        char[] chars = new char[2];
        // With odd-length input the last character is dropped: "abc" gives a one-byte array from
        // "ab", because the loop needs two characters left.
        byte[] bytes = new byte[hexStr.length / 2];
        int octets = 0;
        int ord = 0;
        while (ord + 1 < hexStr.length) {
            chars[0] = hexStr[ord];
            chars[1] = hexStr[ord + 1];
            bytes[octets] = pairToByte(chars);
            octets++;
            ord += 2;
        }
        return bytes;
    }

    public static byte[] hashToBytes(String source) {
        String ret = digestHex(source);
        if (ret != null) {
            return hexToBytes(ret.toCharArray());
        }
        return null;
    }

    public static String digestHex(String source) {
        String ret = null;
        // Null or empty input skips hashing and returns null, which hashToBytes passes on as null.
        // Algorithm or encoding failures also leave null.
        if (!TextUtils.isEmpty(source)) {
            MessageDigest messageDigest = null;
            try {
                messageDigest = MessageDigest.getInstance("");
                messageDigest.update(source.getBytes("UTF-8"));
                byte[] digest = messageDigest.digest();
                ret = toHexString(digest);
            } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            }
        }
        return ret;
    }

    // 只转换前16个字节
    private static String toHexString(byte[] buffer) {
        // Sixteen bytes at two characters each give 32 characters. A buffer shorter than 16 bytes
        // throws ArrayIndexOutOfBoundsException.
        char[] result = new char[32];
        int i = 0;
        for (int index = 0; index < 16; index++) {
            byte byte0 = buffer[index];
            // byte0 >>> 4 first promotes the signed byte to int, so the & 0x0f mask is what keeps
            // the index in 0 to 15. For example, byte -1 shifts to 0x0fffffff and masks to 15.
            result[i++] = hexDigits[byte0 >>> 4 & 0x0f];
            result[i++] = hexDigits[byte0 & 0x0f];
        }
        return new String(result);
    }
}
