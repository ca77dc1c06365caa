/*
 * Reads one Android system property by running the getprop command and returning the first line of
 * its output. It returns null if starting the process or reading fails, and also when the command
 * prints nothing.
 */
package cn.evledex.automail.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SystemPropUtils {
	public static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		try {
			java.lang.Process p = Runtime.getRuntime().exec(
					"getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			// The reader is closed here and again in finally; closing an already closed
			// BufferedReader has no further effect.
			input.close();
		} catch (IOException ex) {
			Log.e("RomUtils", "Unable to read sysprop " + propName, ex);
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.e("RomUtils", "Exception while closing InputStream", e);
				}
			}
		}
		return line;
	}
}
