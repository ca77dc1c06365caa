/*
 * Static helpers that hash a string into lowercase hex, compute HMAC-SHA256, RSA-encrypt with an
 * X.509-encoded public key, and hex-encode byte arrays. No state is kept between calls, and
 * sha1Hex reuses toHex for its encoding. hashString, sha1Hex and hmacSha256 catch their checked
 * exceptions, print the stack trace and return an empty string or null. encryptWithPublicKey
 * instead lets every exception reach its caller.
 */
package cn.evledex.automail.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密算法工具类
 */
public class CryptoUtils {
	
	/**
	 * 计算摘要并转为16进制字符串
	 */
	public static String hashString(String info) {
		// Stays an empty string when the digest cannot be created or the encoding is unsupported,
		// so callers get that value instead of an exception.
		String result = "";
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("");
			messageDigest.update(info.getBytes("UTF-8"));
			byte[] bytes = messageDigest.digest();

			StringBuilder stringBuilder = new StringBuilder("");
			for (int i = 0; i < bytes.length; ++i) {
				// A Java byte is signed, so adding 256 maps -1 through -128 onto 255 through 128.
				// For example, byte 0xF3 reads as -13, becomes 243 and prints as f3.
				int value = bytes[i];
				if (value < 0)
					value += 256;
				// Values 0 to 15 get a leading zero so every byte yields exactly two characters;
				// for example, 10 becomes 0a.
				if (value < 16)
					stringBuilder.append("0");
				stringBuilder.append(Integer.toHexString(value));
			}

			result = stringBuilder.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * to sha1 hex string.
	 */
	public static final String sha1Hex(String info) {
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			// getBytes() with no argument uses the platform default charset, while hashString uses
			// UTF-8, so non-ASCII input can produce different bytes in the two methods.
			sha1.update(info.getBytes());
			byte[] digest = sha1.digest();
			return toHex(digest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * hmac_sha256
	 */
	public static byte[] hmacSha256(byte[] keyBytes, byte[] text) {
		// Stays null if the algorithm is unavailable or the key is rejected. SecretKeySpec throws
		// an unchecked IllegalArgumentException for a null or empty key, and that exception is not
		// caught here.
		byte[] data = null;
		Mac mac = null;
		try {
			mac = Mac.getInstance("HmacSHA256");
			SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "HmacSHA256");
			mac.init(secretKey);
			data = mac.doFinal(text);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * rsa加密
	 */
	public static byte[] encryptWithPublicKey(byte[] content, byte[] keyBytes)
			throws Exception {
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
		// PKCS#1 v1.5 padding limits content to the key length in bytes minus 11, for example 245
		// bytes for a 2048-bit key. Longer content makes doFinal throw.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return cipher.doFinal(content);
	}

	/**
	 * hex encoding.
	 */
	public static String toHex(byte buffer[]) {
		StringBuffer sb = new StringBuffer("");
		// Null or empty input returns null rather than an empty string.
		if (buffer != null && buffer.length > 0) {
			for (int i = 0; i < buffer.length; i++) {
				// Masking with 0xff turns the signed byte into 0 to 255 before formatting, the
				// same effect hashString gets by adding 256.
				String s = Integer.toHexString(buffer[i] & 0xff);
				if (s.length() < 2) {
					sb.append(0);
				}
				sb.append(s);
			}
			return sb.toString();
		}
		return null;
	}
}
