/*
 * Stores and reads long values in a named private preferences file through the application
 * instance; commit writes before returning.
 */
package cn.evledex.maillauncher.utils;

import android.content.Context;

import cn.evledex.maillauncher.MailLauncherApplication;

/**
 * 应用私有的 SharedPreferences 文件中的数值
 */
public class SharedPreferencesUtils {
    public static void setValueInPrivateMode(String key, long value, String fileName) {
        MailLauncherApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
                .putLong(key, value).commit();
    }

    /**
     * The argument order differs from the setter: the file name comes first here, the key first
     * there.
     */
    public static long getValueInPrivateMode(String fileName, String key, long defValue) {
        return MailLauncherApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE)
                .getLong(key, defValue);
    }
}
