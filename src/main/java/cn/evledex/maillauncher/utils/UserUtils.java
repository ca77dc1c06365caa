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
}
