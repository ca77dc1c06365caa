/*
 * Reads the SIM's subscriber id (IMSI) through TelephonyManager. It holds only the application
 * context, so an instance never keeps an activity's context.
 */
package mail139.umcsdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 当前 SIM 卡的信息
 */
public class SimInfo {
    private final Context context;

    private SimInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SimInfo getInstance(Context context) {
        return new SimInfo(context);
    }

    /** IMSI；没有 SIM 卡或没有权限时为空字符串 */
    public String getImsi() {
        try {
            String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            Logger.w("SimInfo", "no permission READ_PHONE_STATE");
            return "";
        }
    }
}
