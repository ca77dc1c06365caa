/*
 * Reads ks and timestamp from a getKs answer, stores both through SdkUtils only on success, and
 * then tells the caller in every case.
 */
package mail139.umcsdk.net.ireceiverimpl;

import android.content.Context;

import cn.evledex.automail.utils.SdkUtils;
import mail139.umcsdk.interfaces.CallbackGetKs;
import mail139.umcsdk.utils.Logger;

import org.json.JSONObject;

/**
 * Keeps the KS and its time stamp for this device before telling the caller.
 */
public class KsReceiver extends BaseReceiver {
    private final Context context;
    private final String uniqueID;
    private final CallbackGetKs callback;

    public KsReceiver(Context context, String uniqueID, CallbackGetKs callback) {
        this.context = context;
        this.uniqueID = uniqueID;
        this.callback = callback;
    }

    @Override
    protected void onResult(boolean success, String resultCode, String msg, JSONObject data) {
        String ks = data.optString("ks", null);
        String timestamp = data.optString("timestamp", null);
        // Storing before the callback means the values are already saved when the caller hears of
        // them; on failure nothing is written and both values are null.
        if (success) {
            Logger.d("KsReceiver", "ks for " + uniqueID);
            SdkUtils.saveKsTimeStamp(context, timestamp);
            SdkUtils.saveStoredValue(context, ks);
        }
        callback.onCallback(success, resultCode, msg, ks, timestamp);
    }
}
