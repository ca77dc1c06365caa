package cn.evledex.automail.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * 运行时权限：读取手机状态（请求码 1001）、读取短信（1002）及悬浮窗权限
 */
public class GrantPermissionUtil {
    public interface OnConfirmResult {
        void confirmResult(boolean confirm);
    }

    /**
     * @return true while the phone permission request (1001) is pending
     */
    public static boolean requestPhonePermission(Activity activity) {
        return request(activity, Manifest.permission.READ_PHONE_STATE, 1001);
    }

    /**
     * @return true while the SMS permission request (1002) is pending
     */
    public static boolean requestSmsPermission(Activity activity) {
        return request(activity, Manifest.permission.READ_SMS, 1002);
    }

    /** both the phone and the SMS permission are granted */
    public static boolean hasPhoneAndSmsPermission(Context context) {
        return isGranted(context, Manifest.permission.READ_PHONE_STATE)
                && isGranted(context, Manifest.permission.READ_SMS);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean isGranted(Context context, String permission) {
        return !SdkVersionUtil.isRuntimePermissionSupported()
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean request(Activity activity, String permission, int requestCode) {
        if (isGranted(activity, permission)) {
            return false;
        }
        activity.requestPermissions(new String[]{permission}, requestCode);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkOverlayPermission(Context context) {
        return !SdkVersionUtil.isRuntimePermissionSupported() || Settings.canDrawOverlays(context);
    }

    /** 提示用户开启悬浮窗权限，结果交给 onConfirmResult */
    public static void showPermissionTip(Context context, final OnConfirmResult onConfirmResult) {
        new AlertDialog.Builder(context)
                .setMessage(SdkUtils.getResourceId(context, "overlays_tip", SdkUtils.ResourceType.String))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirmResult.confirmResult(true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirmResult.confirmResult(false);
                    }
                })
                .show();
    }
}
