/*
 * Each method opens the private file user_info through the application instance and reads or
 * writes one key, committing at once so the value is on disk when the method returns. Missing text
 * keys read as "" and missing flags as false.
 */
package cn.evledex.maillauncher.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evledex.maillauncher.MailLauncherApplication;

/**
 * 登录用户的本地记录
 */
public class UserUtils {
    private static SharedPreferences prefs() {
        return MailLauncherApplication.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    /** 当前登录的帐号，未登录时为空字符串 */
    public static String getLoginAccount() {
        return prefs().getString("login_account", "");
    }

    public static void saveLoginAccount(String account) {
        prefs().edit().putString("login_account", account).commit();
    }

    /** 登录成功的帐号和密码，供自动登录 */
    public static void saveUser(String account, String password) {
        // Both values go in one commit, so account and password are written together.
        prefs().edit().putString("account", account).putString("password", password).commit();
    }

    public static String getUserAccount() {
        return prefs().getString("account", "");
    }

    public static String getUserPassword() {
        return prefs().getString("password", "");
    }

    public static void saveIsLogin(boolean login) {
        prefs().edit().putBoolean("is_login", login).commit();
    }

    public static void saveIsAutoLogin(boolean autoLogin) {
        prefs().edit().putBoolean("is_auto_login", autoLogin).commit();
    }

    public static boolean isAutoLogin() {
        // Defaults to false, so auto login stays off until saveIsAutoLogin(true) is called.
        return prefs().getBoolean("is_auto_login", false);
    }

    public static void removePassword() {
        // Removes only the password; account and login_account stay.
        prefs().edit().remove("password").commit();
    }

    /** 清除保存的邮箱页面 cookie 配置 */
    public static void removeMailUrlCookieConfig() {
        prefs().edit().remove("mail_url_cookie").commit();
    }

    public static void saveIsFirstIn(boolean firstIn) {
        prefs().edit().putBoolean("is_first_in", firstIn).commit();
    }

    public static void saveIsSeeScanGuide2(boolean seen) {
        prefs().edit().putBoolean("is_see_scan_guide2", seen).commit();
    }
}
