/*
 * Opens the system details screen for this app's own package, where overlay permission is switched
 * on, adding NEW_TASK so a non-activity context can start it.
 */
package cn.evledex.automail.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 没有运行时权限的系统上，悬浮窗权限在应用详情页中开启
 */
public class OverlayPermissionUtil {
    public static void requestPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
