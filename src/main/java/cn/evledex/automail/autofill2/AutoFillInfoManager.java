/*
 * Keeps one JSON record in preferences under the key auto_fill_info. The record holds the package
 * name and versionCode of the host app whose AutoFillService is in charge, plus three on/off
 * flags. Every host decision first goes through readValidInfo, which checks the system's enabled
 * accessibility services. When the recorded package has no enabled AutoFillService, it clears the
 * stored host fields, so callers then see no host and the next caller takes the slot. The flag
 * setters and getters go through readInfo instead, which skips that check.
 */
package cn.evledex.automail.autofill2;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import cn.evledex.automail.log.Logger;
import cn.evledex.automail.utils.PreferenceUtils;

import java.util.Calendar;
import java.util.List;

/**
 * 记录自动填充无障碍服务所属的宿主包名及版本
 */
public class AutoFillInfoManager {
    /**
     * Created on the first getInstance call; it holds no other state, since everything lives in
     * preferences.
     */
    private static AutoFillInfoManager instance;

    private AutoFillInfoManager() {
    }

    public static AutoFillInfoManager getInstance() {
        if (instance == null) {
            instance = new AutoFillInfoManager();
        }
        return instance;
    }

    /**
     * Records this host unless a live record already has an equal or higher versionCode; on a tie
     * the existing host stays. A null or empty packName records no host.
     */
    public void addOrUpdatePackage(Context context, String packName, int versionCode) {
        // Null here covers two cases: nothing is stored, or the recorded host's service is no
        // longer enabled. In the second case readValidInfo has already cleared the host, so this
        // package takes the slot whatever its versionCode.
        AutoFillRecord autoFillRecord = readValidInfo(context);
        if (autoFillRecord == null) {
            savePackage(context, packName, versionCode);
            Logger.log("包名不存在，载入包名 packName = " + packName);
        } else {
            int oldVersionCode = autoFillRecord.getVersionCode();
            if (versionCode > oldVersionCode) {
                savePackage(context, packName, versionCode);
                Logger.log("包名存在，版本太低，覆盖  packName = " + packName);
            } else {
                Logger.log("包名存在，无需再次添加  packName = " + packName);
            }
        }
    }

    /**
     * The host is cleared only when the caller is the recorded host and its service is still
     * enabled. If the service is gone, readValidInfo has already cleared it, and a null packName
     * never matches.
     */
    public void clearPackageData(Context context, String packName) {
        AutoFillRecord autoFillRecord = readValidInfo(context);
        if (autoFillRecord != null) {
            if (packName != null && packName.equals(autoFillRecord.getPackageName())) {
                savePackage(context, null, 0);
                Logger.log("当前包名，清除数据  packName = " + packName);
            } else {
                Logger.log("非当前包名，无需清除数据  packName = " + packName);
            }
        }
    }

    /**
     * Returns true when this package is, or becomes, the host right now. Example with host A at
     * versionCode 5: B calling with 7 overwrites the record and gets false, and only gets true on
     * a later call. B calling with 5 or less gets false and A stays. A calling with 5 gets true. A
     * calling with 6 is rewritten and also gets false once.
     */
    public boolean enableServiceForPackage(Context context, String packName, int versionCode) {
        AutoFillRecord autoFillRecord = readValidInfo(context);
        if (autoFillRecord != null) {
            int oldVersionCode = autoFillRecord.getVersionCode();
            if (versionCode > oldVersionCode) {
                //版本稍高，覆盖
                savePackage(context, packName, versionCode);
                Logger.log("当前包名存在，版本过低，覆盖，服务下次使能  packName = " + packName);
                return false;
            } else if (packName != null && packName.equals(autoFillRecord.getPackageName())) {
                //当前包名，服务使能
                Logger.log("当前包名，服务使能  packName = " + packName);
                return true;
            } else {
                //无障碍服务已使能。但主工程不是当前工程
                Logger.log("非当前包名，服务失效  packName = " + packName);
                return false;
            }
        } else {
            // No live host, so this caller takes the slot and may run at once.
            savePackage(context, packName, versionCode);
            Logger.log("当前包名不存在，添加包名，服务使能  packName = " + packName);
            return true;
        }
    }

    /**
     * Loads with readInfo, not readValidInfo, so the host fields are written back exactly as
     * stored. A fresh record is used when nothing is stored or parsing yields null.
     */
    public void setAutoFillEnabled(Context context, boolean enabled) {
        AutoFillRecord autoFillRecord = readInfo(context);
        if (autoFillRecord == null) {
            autoFillRecord = AutoFillRecord.create();
        }
        autoFillRecord.setAutoFillEnabled(enabled);
        saveInfo(context, autoFillRecord);
    }

    public boolean isAutoFillEnabled(Context context) {
        AutoFillRecord autoFillRecord = readInfo(context);
        return autoFillRecord != null && autoFillRecord.isAutoFillEnabled();
    }

    public void setNotifyEnabled(Context context, boolean enabled) {
        AutoFillRecord autoFillRecord = readInfo(context);
        if (null == autoFillRecord) {
            autoFillRecord = AutoFillRecord.create();
        }
        autoFillRecord.setNotifyEnabled(enabled);
        saveInfo(context, autoFillRecord);
    }

    public boolean isNotifyEnabled(Context context) {
        AutoFillRecord autoFillRecord = readInfo(context);
        return autoFillRecord != null && autoFillRecord.isNotifyEnabled();
    }

    public void setAccessibilityEnabled(Context context, boolean enabled) {
        AutoFillRecord autoFillRecord = readInfo(context);
        if (autoFillRecord == null) {
            autoFillRecord = AutoFillRecord.create();
        }
        autoFillRecord.setAccessibilityEnabled(enabled);
        saveInfo(context, autoFillRecord);
    }

    public boolean isAccessibilityEnabled(Context context) {
        AutoFillRecord autoFillRecord = readInfo(context);
        return autoFillRecord != null && autoFillRecord.isAccessibilityEnabled();
    }

    /**
     * A null or empty name clears the recorded host. The other fields of the stored record are
     * kept, and updateTime is stamped with the current wall-clock millis.
     */
    private void savePackage(Context context, String packName, int versionCode) {
        if (TextUtils.isEmpty(packName)) {
            packName = "";
        }
        AutoFillRecord autoFillRecord = readInfo(context);
        if (autoFillRecord == null) {
            autoFillRecord = AutoFillRecord.create();
        }
        autoFillRecord.setPackageName(packName);
        autoFillRecord.setUpdateTime(Calendar.getInstance().getTimeInMillis());
        autoFillRecord.setVersionCode(versionCode);
        saveInfo(context, autoFillRecord);
    }

    private void saveInfo(Context context, AutoFillRecord autoFillRecord) {
        if (autoFillRecord == null) {
            return;
        }
        // The whole record is written as one JSON string under auto_fill_info, the same key that
        // readInfo and readValidInfo read.
        PreferenceUtils.getInstance().saveCustomString(context, "auto_fill_info"
                , autoFillRecord.toJson());
    }

    private AutoFillRecord readInfo(Context context) {
        // Returns the stored record as is, without looking at the enabled accessibility services.
        String jsonStr = PreferenceUtils.getInstance().getCustomString(context, "auto_fill_info");
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        } else {
            return AutoFillRecord.fromJson(jsonStr);
        }
    }

    /**
     * Returns the stored record only if an enabled accessibility service with class name
     * AutoFillService belongs to the recorded package; otherwise returns null. Every feedback type
     * is asked for.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private AutoFillRecord readValidInfo(Context context) {
        AutoFillRecord autoFillRecord = null;
        String jsonStr = PreferenceUtils.getInstance().getCustomString(context, "auto_fill_info");
        if (TextUtils.isEmpty(jsonStr)) {
            autoFillRecord = null;
        } else {
            Logger.log("Info = " + jsonStr);
            autoFillRecord = AutoFillRecord.fromJson(jsonStr);
            // A stored string that yields no record is overwritten with a fresh one holding no
            // host, so later reads no longer hit it.
            if (autoFillRecord == null) {
                savePackage(context, null, 0);
                return null;
            }

            boolean autoFillServiceEnable = false;
            AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            List<AccessibilityServiceInfo> accessibilityServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
            for (AccessibilityServiceInfo info : accessibilityServices) {
                ServiceInfo serviceInfo = info.getResolveInfo().serviceInfo;
                Logger.trace("accessibility =" + serviceInfo.packageName + "  name = " + serviceInfo.name);
                // Matches first on the fully qualified service class name and then on the owning
                // package. A service with this class name in any other package does not count.
                if (null != serviceInfo && "cn.evledex.automail.service.AutoFillService".equals(serviceInfo.name)) {
                    if (serviceInfo.packageName.equals(autoFillRecord.getPackageName())) {
                        //无障碍服务已使能。且在主工程中使能
                        autoFillServiceEnable = true;
                        break;
                    }
                }
            }
            // No match: the host is cleared in storage, so the next caller of addOrUpdatePackage
            // or enableServiceForPackage takes the slot whatever its versionCode.
            if (!autoFillServiceEnable) {
                savePackage(context, null, 0);
                autoFillRecord = null;
            }
            return autoFillRecord;
        }
        // Reached only when nothing is stored, so the result is null.
        return autoFillRecord;
    }

}
