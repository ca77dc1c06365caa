/*
 * String checks in which null, empty and whitespace-only strings all count as empty; isValid is
 * the inverse.
 */
package cn.evledex.core.util;

public class NetUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isValid(String s) {
		return !isEmpty(s);
	}
}
