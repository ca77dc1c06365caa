/*
 * Lazily created singleton that reads and writes typed values in the app's private
 * SharedPreferences file AUTO_MAIL_SDK. It also stores strings in a separate automail store
 * obtained from CustomSharePreferencesManager. The SharedPreferences methods look the file up
 * again on each call through the application context, so any Context can be passed. They save with
 * commit and return its success flag.
 */
package cn.evledex.automail.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evledex.automail.customsharepreference.CustomSharePreferences;
import cn.evledex.automail.customsharepreference.CustomSharePreferencesManager;

public class PreferenceUtils {
    private static PreferenceUtils instance;

    /**
     * Obtained once when the singleton is built. saveCustomString and getCustomString ignore their
     * Context argument and use only this manager.
     */
    private CustomSharePreferencesManager customPrefs = CustomSharePreferencesManager.getInstance();

    private PreferenceUtils() {
    }

    public static PreferenceUtils getInstance() {
        // Created on the first call and reused for every later one.
        if (instance == null) {
            instance = new PreferenceUtils();
        }
        return instance;
    }

    public boolean saveString(Context context, String key, String value) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("AUTO_MAIL_SDK",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, unlike apply, and its boolean result
        // is returned directly.
        return editor.commit();
    }

    public boolean saveLong(Context context, String key, long time) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("AUTO_MAIL_SDK",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, time);
        return editor.commit();
    }

    public boolean saveInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("AUTO_MAIL_SDK",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public boolean saveBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("AUTO_MAIL_SDK",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public boolean saveCustomString(Context context, String key, String value) {
        CustomSharePreferences.Editor editor = customPrefs.getPreferences("automail",
                Context.MODE_MULTI_PROCESS).edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public String getCustomString(Context context, String key) {
        CustomSharePreferences preferences = customPrefs.getPreferences("automail",
                Context.MODE_MULTI_PROCESS);

        // A missing key reads as an empty string, matching getString, so a stored empty value
        // cannot be told apart from an absent one.
        return preferences.getString(key, "");
    }

    public String getString(Context context, String key) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("AUTO_MAIL_SDK",
                Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public long getLong(Context context, String key) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("AUTO_MAIL_SDK",
                Context.MODE_PRIVATE);
        // A missing key reads as 0 here and in getInt, and as false in getBoolean, so a stored
        // default value looks the same as no value.
        return preferences.getLong(key, 0);
    }

    public int getInt(Context context, String key) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("AUTO_MAIL_SDK",
                Context.MODE_PRIVATE);
        return preferences.getInt(key, 0);
    }

    public boolean getBoolean(Context context, String key) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("AUTO_MAIL_SDK",
                Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }
}
