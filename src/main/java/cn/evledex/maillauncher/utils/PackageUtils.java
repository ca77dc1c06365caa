/*
 * getInstance builds a new object on every call, holding the application context rather than the
 * caller's, so it can be kept without tying up an activity. Package info and the channel come from
 * this app's own manifest. The launcher lookup resolves whichever app handles the HOME intent and
 * scans that app's providers.
 */
package cn.evledex.maillauncher.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

/**
 * 本应用的包信息、渠道号，及桌面启动器的收藏夹数据库
 */
public class PackageUtils {
    private final Context context;

    private PackageUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PackageUtils getInstance(Context context) {
        return new PackageUtils(context);
    }

    public PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Null when the package is not found, so callers must check the result.
            return null;
        }
    }

    /** the manifest's CHANNEL meta-data, "" without one */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // String.valueOf keeps a number as its text, so 1001 becomes "1001"; metaData without
            // a CHANNEL key gives the text "null", not "", because get returns null there.
            return info.metaData == null ? "" : String.valueOf(info.metaData.get("CHANNEL"));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The authority of the home launcher's settings provider (its favorites), or null when the
     * launcher has none.
     */
    public String getLauncherDBAuthority() {
        PackageManager pm = context.getPackageManager();
        ResolveInfo home = pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
        // If no home activity resolves, or it has no activity info, there is no launcher to ask.
        if (home == null || home.activityInfo == null) {
            return null;
        }
        try {
            ProviderInfo[] providers = pm.getPackageInfo(home.activityInfo.packageName,
                    PackageManager.GET_PROVIDERS).providers;
            // Returns the first provider whose authority ends in ".settings", for example
            // "x.launcher.settings"; a null providers array or no match falls through to null.
            for (int i = 0; providers != null && i < providers.length; i++) {
                if (providers[i].authority != null && providers[i].authority.endsWith(".settings")) {
                    return providers[i].authority;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            MailLog.i("PackageUtils", "no launcher package " + home.activityInfo.packageName);
        }
        return null;
    }
}
