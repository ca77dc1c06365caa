/*
 * Returns the raw SIM state from TelephonyManager, for callers to compare against the
 * TelephonyManager SIM_STATE constants.
 */
package mail139.umcsdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimStateUtil {
    /** TelephonyManager.SIM_STATE_*: 1 is no SIM card */
    public static int getSimState(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
    }
}
