/*
 * Returns the device id cached in preferences under UMC_DEVICEID; the first time none is stored,
 * it builds one with NetworkUtils.buildDeviceId and saves it.
 */
package cn.evledex.automail.utils;

import android.content.Context;

/**
 * 伪设备id。
 */
public class DeviceIdUtils {

    public static String getOrCreateDeviceId(Context context) {
        PreferenceUtils preferenceUtils = PreferenceUtils.getInstance();
        String deviceId = preferenceUtils.getString(context, "UMC_DEVICEID");
        if ("".equals(deviceId)) {
            // 本地没有deviceId，要自己生成deviceId
            deviceId = NetworkUtils.buildDeviceId(context);
            preferenceUtils.saveString(context, "UMC_DEVICEID", deviceId);
        }
        return deviceId;
    }
}
