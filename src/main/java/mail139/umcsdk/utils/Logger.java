/*
 * Thin static wrappers that pass a tag and a message straight to Android's Log at debug, info or
 * warning level.
 */
package mail139.umcsdk.utils;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
