/*
 * Single shared accessor for the app's private "umcsdk" preferences file, reached through the
 * application context on every call. Missing keys read back as an empty string or as 0.
 */
package mail139.umcsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地存储（本机号码的 token 及其时间、当前帐号）
 */
public class PrefsStore {
    private static final PrefsStore instance = new PrefsStore();

    public static PrefsStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("umcsdk", Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    public void putString(Context context, String key, String value) {
        // commit writes synchronously, so the value is on disk before the method returns.
        prefs(context).edit().putString(key, value).commit();
    }

    public void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }
}
