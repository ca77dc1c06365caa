/*
 * Wraps a caller's getAuthToken callback so that each result is logged first, tagged with the host
 * app's package name and the result code. All ten values are then passed on unchanged.
 */
package mail139.umcsdk.utils;

import android.content.Context;

import mail139.umcsdk.interfaces.CallbackGetAuthToken;

/**
 * getAuthToken's result: logged with the host package, then handed to the caller.
 */
class AuthTokenCallback implements CallbackGetAuthToken {
    private final CallbackGetAuthToken callback;
    private final Context context;

    AuthTokenCallback(CallbackGetAuthToken callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onCallback(boolean success, String resultCode, String msg, String token, String userId, String account,
                           String authType, String timestamp, String reqId, String uniqueId) {
        // Only the package and the result code are logged; the token, user id and account are not.
        Logger.i("AuthTokenCallback", context.getPackageName() + " getAuthToken " + resultCode);
        callback.onCallback(success, resultCode, msg, token, userId, account, authType, timestamp, reqId, uniqueId);
    }
}
