/*
 * Tells three system builds apart by whether each one sets its own system property; a property
 * that is missing or empty counts as absent.
 */
package cn.evledex.automail.utils;

import android.text.TextUtils;

/**
 * 需要从欢迎页打开邮箱的系统，按各自的系统属性识别
 */
public class RomUtil {
    public static boolean isFirstSpecialRom() {
        return hasProperty("ro.miui.ui.version.name");
    }

    public static boolean isSecondSpecialRom() {
        return hasProperty("ro.build.version.emui");
    }

    public static boolean isThirdSpecialRom() {
        return hasProperty("ro.build.version.opporom");
    }

    private static boolean hasProperty(String name) {
        return !TextUtils.isEmpty(SystemPropUtils.getSystemProperty(name));
    }
}
