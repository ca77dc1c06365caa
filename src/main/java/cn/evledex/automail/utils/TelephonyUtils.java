/*
 * Lazily created singleton that keeps the application context and its TelephonyManager and returns
 * the subscriber id and the line-1 phone number. The first Context passed to getInstance sets the
 * context for good, since later arguments are ignored.
 */
package cn.evledex.automail.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 获取手机信息的工具类
 * 
 */
public class TelephonyUtils {

    /** 当前类的实例 */
    private static TelephonyUtils instance;
    private TelephonyManager telephonyManager;
    /** application context */
    private Context context;

    private TelephonyUtils(Context context) {
        this.context = context;
        telephonyManager = getTelephonyManager();
    }

    public static final TelephonyUtils getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context instead of the caller's avoids holding an Activity
            // in this static instance.
            instance = new TelephonyUtils(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 获取TelephonyManager
     */
    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 获取IMSI号，为空时返回空字符串
     */
    public String getSubscriberId() {
        String subscriberId = telephonyManager.getSubscriberId();
        // A null subscriber id becomes an empty string, whereas getPhoneNumber returns null
        // unchanged.
        return subscriberId == null ? "" : subscriberId;
    }

    /**
     * 获取手机号
     */
    public String getPhoneNumber() {
        return telephonyManager.getLine1Number();

    }
}
