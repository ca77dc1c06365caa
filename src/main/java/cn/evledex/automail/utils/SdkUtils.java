/*
 * SDK helpers: RSA and HMAC-SHA256 wrappers that Base64-encode the output of CryptoUtils, a
 * dash-free random UUID, string values kept through PreferenceUtils, and device state codes
 * derived from NetworkUtils. getLoginType checks network availability, then the network type, then
 * the SIM, and the first match decides the code. getResourceId resolves resources by name at
 * runtime, and getLanguageType maps the default Locale to a number.
 */
package cn.evledex.automail.utils;

import android.content.Context;

import cn.evledex.automail.log.Logger;

import java.util.Locale;
import java.util.UUID;

public class SdkUtils {

    /**
     * 以RSA算法加密，内容使用Base64进行编码
     * 先使用RSA对原始内容加密，然后再进行Base64编码处理
     *
     * @param publicKey 加密用的公钥
     * @param content   加密内容
     */
    public static String encryptRsaBase64(String publicKey, String content) {
        String result = null;
        // The key string is decoded into X.509 bytes before encryption. Any failure inside the
        // try, such as a malformed key or content too long for the padding, is printed and the
        // method returns null.
        byte[] decodePubKey = Base64Utils.decode(publicKey);
        try {
            byte[] bt = CryptoUtils.encryptWithPublicKey(content.getBytes("utf-8"), decodePubKey);
            result = new String(Base64Utils.encode(bt));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 以HMACSHA256算法加密，内容使用Base64进行编码
     * 先使用HMACSHA256对原始内容加密，然后再进行Base64编码处理
     *
     * @param secretKey 加密用的密码
     * @param content   加密内容
     */
    public static String hmacSha256Base64(String secretKey, String content) {
        // Both strings use the platform default charset, unlike encryptRsaBase64, which encodes
        // its content as UTF-8.
        byte[] bt = CryptoUtils.hmacSha256(secretKey.getBytes(), content.getBytes());
        return new String(Base64Utils.encode(bt));
    }

    public static String generateUuid() {
        UUID uuid = UUID.randomUUID();
        // Removing the four dashes leaves 32 hex characters; for example, 123e4567-e89b-...
        // becomes 123e4567e89b....
        return uuid.toString().replaceAll("-", "");
    }

    public static String getKsTimeStamp(Context context) {
        // Read through getString, so the result is an empty string until saveKsTimeStamp has
        // stored a value.
        return PreferenceUtils.getInstance().getString(context.getApplicationContext(),
                "UMC_KS_TIME_STAMP");
    }

    public static String getStoredValue(Context context) {
        return PreferenceUtils.getInstance().getString(context.getApplicationContext(),
                "");
    }

    public static boolean saveKsTimeStamp(Context context, String timeStamp) {
        return PreferenceUtils.getInstance().saveString(context.getApplicationContext(), "UMC_KS_TIME_STAMP",
                timeStamp);
    }

    public static boolean saveStoredValue(Context context, String storedValue) {
        return PreferenceUtils.getInstance().saveString(context.getApplicationContext(),
                "", storedValue);
    }

    /**
     * 获取手机当前登录方式
     *
     * @return 登录方式数值。 -1:无网络;1:UP方式;3:WAP接入;4:sim卡可用
     */
    public static String getLoginType(Context context) {
        String ret = "";
        // The checks stop at the first match. For example, with Wi-Fi and a listed SIM operator,
        // getNetworkType returns 6, so the SIM check decides and the result is "4".
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Logger.d("");
            ret = "-1";
        } else if (4 == NetworkUtils.getNetworkType(context)) {
            Logger.d("LoginTypewap\u63a5\u5165");
            ret = "3";
        } else if (NetworkUtils.isSimAvailable(context)) {
            Logger.d("");
            ret = "4";
        } else {
            Logger.d("LoginTypeUP\u65b9\u5f0f");
            ret = "1";
        }
        return ret;
    }

    /**
     * 获取当前sim卡状态
     *
     * @return 0:sim卡可用；1：sim卡不可用
     */
    public static int getSimFlag(Context context) {
        // Turns the isSimAvailable result into 0 when it is true and 1 when it is false, so
        // airplane mode also gives 1.
        return NetworkUtils.isSimAvailable(context) ? 0 : 1;
    }

    public static int getResourceId(Context context, String name, ResourceType resourceType) {
        String resType = resourceType.getResName();
        String packName = context.getApplicationContext().getPackageName();
        int resId = context.getApplicationContext().getResources().getIdentifier(name,
                resType, packName);
        // getIdentifier returns 0 when no resource matches, so an unknown name fails at once with
        // a RuntimeException that names the package, type and name.
        if (resId <= 0) {
            throw new RuntimeException(packName + " type=" + resType + " name=" + name);
        }
        return resId;
    }

    public static int getLanguageType() {
        // Stays 1 when none of the branches below matches.
        int type = 1;

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language.endsWith("")) {
            String country = locale.getCountry();
            if (country.endsWith("")) {
                type = 2;
            } else if (country.endsWith("") || country.endsWith("")) {
                type = 3;
            }
        } else if (language.endsWith("")) {
            type = 4;
        } else if (language.endsWith("")) {
            type = 5;
        }

        Logger.i("language type is " + type);
        return type;
    }

    public enum ResourceType {
        /**
         * Each constant holds the resource type name that getResourceId passes to getIdentifier.
         */
        Layout("layout"), Id(""), String("string"), Drawable("drawable");

        String resName;

        ResourceType(String resName) {
            this.resName = resName;
        }

        public String getResName() {
            return resName;
        }
    }

}
