/*
 * Compares the running API level with three fixed thresholds: below KITKAT, at least
 * ICE_CREAM_SANDWICH, and at least M, where runtime permissions begin.
 */
package cn.evledex.automail.utils;

import android.os.Build;

public class SdkVersionUtil {
    /** 4.4 以下通过透明 Activity 初始化 */
    public static boolean isLegacySdk() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    public static boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
