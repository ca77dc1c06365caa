/*
 * Holds the login session in static fields, so one set of values is shared by the whole process
 * and is lost when it ends. The setters are filled from the login answer, and the mail screen
 * reads values such as getCookie and getSid. The uin and phone number of each account are written
 * to the private preferences file user_session instead, so they survive restarts.
 */
package cn.evledex.maillauncher.data;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evledex.maillauncher.MailLauncherApplication;

/**
 * 当前登录会话：登录应答的 cookie 及从中取出的值；帐号对应的 uin 与手机号保存在本地
 */
public class UserSession {
    private static String cookie;
    private static String sid;
    private static String ssoValue;
    private static String rmKey;
    private static String userData;
    private static String cookiePartId;
    private static String uin;
    private static String skin;
    private static String html5Skin;
    private static String mid;

    /**
     * Looks the file up on each call through the application instance, so the application must
     * exist before any save.
     */
    private static SharedPreferences prefs() {
        return MailLauncherApplication.getInstance().getSharedPreferences("user_session", Context.MODE_PRIVATE);
    }

    /** the whole Set-Cookie of the login, each cookie ended by ";" */
    public static String getCookie() {
        return cookie;
    }

    public static void setCookie(String value) {
        cookie = value;
    }

    public static String getSid() {
        return sid;
    }

    public static void setSid(String value) {
        sid = value;
    }

    public static void setSsoValue(String value) {
        ssoValue = value;
    }

    public static void setRmKey(String value) {
        rmKey = value;
    }

    public static void setUserData(String value) {
        userData = value;
    }

    public static void setCookiePartId(String value) {
        cookiePartId = value;
    }

    /**
     * Returns the uin field; there is no separate uid value.
     */
    public static String getUid() {
        return uin;
    }

    public static void setUin(String value) {
        uin = value;
    }

    public static void setSkin(String value) {
        skin = value;
    }

    public static void setHtml5Skin(String value) {
        html5Skin = value;
    }

    public static void setMid(String value) {
        mid = value;
    }

    public static void saveAccount(String account, String uin) {
        // The key is "uin_" plus the account, so each account keeps its own entry and saving again
        // overwrites it; commit writes before returning.
        prefs().edit().putString("uin_" + account, uin).commit();
    }

    public static void saveUserNumber(String account, String number) {
        prefs().edit().putString("number_" + account, number).commit();
    }
}
