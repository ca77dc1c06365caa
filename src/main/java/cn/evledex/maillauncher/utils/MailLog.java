/*
 * Logs at info level through android.util.Log, under the tag MailLauncher unless a tag is passed.
 */
package cn.evledex.maillauncher.utils;

import android.util.Log;

public class MailLog {
    private static final String TAG = "MailLauncher";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
