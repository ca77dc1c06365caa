/*
 * Finds which package from a fixed list of mail clients is installed and starts it through its
 * launch intent, either plainly or with its task cleared so it opens from its start screen. Both
 * public launchers go through start, which does nothing when no listed package is installed or the
 * package has no launch intent.
 */
package cn.evledex.automail.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 本 SDK 为其自动填充的邮箱客户端
 */
public class MailAppUtil {
    /**
     * Checked in order, and the first installed one wins.
     */
    private static final String[] MAIL_PACKAGES = {"cn.cj.pe"};

    /** 已安装的邮箱客户端包名，没有时为 null */
    public static String findMailPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String packageName : MAIL_PACKAGES) {
            try {
                // Used only as an existence check: NameNotFoundException means the package is
                // absent and the loop moves on.
                pm.getPackageInfo(packageName, 0);
                return packageName;
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装
            }
        }
        return null;
    }

    public static void launchMailApp(Context context) {
        start(context, 0);
    }

    /** 重新启动邮箱客户端，从欢迎页进入 */
    public static void openWelcomeScreen(Context context) {
        start(context, Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    private static void start(Context context, int flags) {
        String packageName = findMailPackage(context);
        if (packageName == null) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK lets this start from a context that is not an activity; for launchMailApp
            // flags is 0, so NEW_TASK is the only flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | flags);
            context.startActivity(intent);
        }
    }
}
