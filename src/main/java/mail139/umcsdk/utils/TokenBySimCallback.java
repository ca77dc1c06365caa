/*
 * Intercepts a token result. A successful token and the current time are stored in preferences
 * under keys suffixed with the SIM's IMSI, and then the result goes on to the caller.
 */
package mail139.umcsdk.utils;

import android.content.Context;

import mail139.umcsdk.interfaces.CallbackGetAuthToken;

/**
 * A token got with the SIM's IMSI is kept with its time, so freeLogin can reuse it for 23 hours.
 */
class TokenBySimCallback implements CallbackGetAuthToken {
    private final String authType;
    private final Context context;
    private final CallbackGetAuthToken callback;

    TokenBySimCallback(String authType, Context context, CallbackGetAuthToken callback) {
        this.authType = authType;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onCallback(boolean success, String resultCode, String msg, String token, String userId, String account,
                           String authType, String timestamp, String reqId, String uniqueId) {
        String imsi = SimInfo.getInstance(context).getImsi();
        // With no readable IMSI the keys would carry no SIM suffix, so nothing is stored; the
        // caller still gets the result.
        if (success && imsi.length() > 0) {
            PrefsStore.getInstance().putString(context, "KEY_IMSI" + imsi, token);
            PrefsStore.getInstance().putLong(context, "KEY_IMSI_TIME" + imsi, System.currentTimeMillis());
        }
        // The auth type given at construction replaces the one in the result.
        callback.onCallback(success, resultCode, msg, token, userId, account, this.authType, timestamp, reqId, uniqueId);
    }
}
