/*
 * Reads connectivity, SIM and hardware details from Android system services. buildDeviceId
 * concatenates the telephony device id, a digit string taken from Build field lengths, ANDROID_ID
 * and the Wi-Fi MAC address, then hashes the result into uppercase hex. isNetworkAvailable,
 * getNetworkType and getApnType each inspect the active NetworkInfo. isSimAvailable checks
 * airplane mode and then matches the SIM operator code against a fixed list. No state is kept, so
 * each call queries the services again.
 */
package cn.evledex.automail.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NetworkUtils {

    public static String buildDeviceId(Context context) {
        String deviceId = "";
        try {
            TelephonyManager phoneManager = (TelephonyManager) context.getApplicationContext().getSystemService(
                    Context.TELEPHONY_SERVICE);
            // If this throws SecurityException, the trace is printed and deviceId stays empty, so
            // the id is built from the remaining parts. A null return is concatenated below as the
            // text "null".
            deviceId = phoneManager.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Each Build field adds the last decimal digit of its length, giving 13 digits after the
        // fixed prefix. For example, a 12-character MODEL adds 2.
        deviceId += "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
                + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
                + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
                + (Build.USER.length() % 10);
        deviceId += android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A null MAC address is appended as the text "null".
        deviceId += wifiManager.getConnectionInfo().getMacAddress();

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String hashedId = "";
        // If the digest could not be created, the method returns an empty string instead of an id.
        if (digest != null) {
            digest.update(deviceId.getBytes(), 0, deviceId.length());
            byte[] hash = digest.digest();
            for (int i = 0; i < hash.length; i++) {
                int x = hash[i] & 0xff;
                // A zero is prefixed for values 0 to 15 so each byte gives two hex digits, and the
                // whole id is then uppercased. For example, byte 0x0a ends up as 0A.
                if (x <= 0x0f) {
                    hashedId += "0";
                }
                hashedId += Integer.toHexString(x);
            }
            hashedId = hashedId.toUpperCase();
        }
        return hashedId;
    }

    /**
     * 检查当前网络是否可用
     *
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isAvailable();
    }

    /**
     * 获取移动网络的类型
     *
     */
    public static int getNetworkType(Context context) {
        // 6 is both the default and the Wi-Fi result. No available network, Wi-Fi, other network
        // kinds and unmatched mobile extra info all return 6. Only a mobile network whose
        // lowercased extra info matches one of the two listed values yields 4.
        int netType = 6;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
                return netType;
            }

            int nType = activeNetInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = 6;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                String extraInfo = activeNetInfo.getExtraInfo();
                if (extraInfo != null) {
                    extraInfo = extraInfo.toLowerCase();
                    if (extraInfo.equals("cmnet") || extraInfo.equals("")) {
                        netType = 4;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null service or NetworkInfo, is printed, and the value
            // computed so far is returned.
            e.printStackTrace();
        }
        return netType;
    }

    public static String getApnType(Context context) {
        // Keeps its initial value when no network is available, for network types other than Wi-Fi
        // and mobile, and for mobile with null or unmatched extra info.
        String apnType = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
                return apnType;
            }
            // 0:ConnectivityManager.TYPE_MOBILE; 1:ConnectivityManager.TYPE_WIFI
            int netType = activeNetInfo.getType();
            apnType = "";
            if (netType == ConnectivityManager.TYPE_WIFI) {
                // Wi-Fi gives "2"; the mobile branch below gives "0" for cmnet or "1" for the
                // other listed value.
                apnType = "2";
            }
            if (netType == ConnectivityManager.TYPE_MOBILE) {
                String extraInfo = activeNetInfo.getExtraInfo();
                if (extraInfo == null) {
                    return apnType;
                }
                extraInfo = extraInfo.toLowerCase();
                if (extraInfo.equals("cmnet")) {
                    apnType = "0";
                } else if (extraInfo.equals("")) {
                    apnType = "1";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apnType;
    }

    /**
     * 判断sim卡是否可用
     *
     */
    public static boolean isSimAvailable(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        // The airplane-mode setting defaults to 0, meaning off, when it is unset; when it is on,
        // the method returns before the operator check.
        if (Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) == 1) {
            // 飞行模式下视为不可用
            return false;
        }
        boolean flag = false;
        // getSimOperator returns the SIM's MCC+MNC. Only the three listed codes count as
        // available, so any other value gives false.
        String code = manager.getSimOperator();
        if (code.equals("46000") || code.equals("46002") || code.equals("46007")) {
            // 运营商代码在支持的列表中
            flag = true;
        } else {
            flag = false;
        }

        return flag;
    }

}
