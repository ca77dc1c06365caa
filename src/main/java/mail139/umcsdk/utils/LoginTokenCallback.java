/*
 * Two-stage callback for a login. It first receives the login's token result and, on success, asks
 * for that token to be verified, with this same object as the verify callback. The token is kept
 * in a field between the stages, so the token-result method must run before the verify-result
 * method. Either failure reaches the caller without a token or user id, but with the username and
 * the constructor's timestamp.
 */
package mail139.umcsdk.utils;

import android.content.Context;

import cn.evledex.automail.utils.SdkUtils;
import mail139.umcsdk.account.SsoAccount;
import mail139.umcsdk.account.SsoAccountManager;
import mail139.umcsdk.interfaces.CallbackGetAuthToken;
import mail139.umcsdk.interfaces.CallbackVerifyToken;

/**
 * Last step of loginWithAuthType: the login's token is verified with the server; a good one
 * becomes the current account and goes to the caller.
 */
class LoginTokenCallback implements CallbackGetAuthToken, CallbackVerifyToken {
    private final CallbackGetAuthToken callback;
    private final Context context;
    private final String username;
    private final String timestamp;
    private String token;

    LoginTokenCallback(CallbackGetAuthToken callback, Context context, String username, String timestamp) {
        this.callback = callback;
        this.context = context;
        this.username = username;
        this.timestamp = timestamp;
    }

    @Override
    public void onCallback(boolean success, String resultCode, String msg, String token, String userId, String account,
                           String authType, String timestamp, String reqId, String uniqueId) {
        // A failed login skips verification, and the timestamp given at construction replaces the
        // one in the result.
        if (!success) {
            callback.onCallback(false, resultCode, msg, null, null, username, authType, this.timestamp, reqId, uniqueId);
            return;
        }
        this.token = token;
        BusinessUtils.verifyToken(context, username, authType, token, SdkUtils.generateUuid(), this.timestamp, this);
    }

    @Override
    public void onCallback(boolean success, String resultCode, String msg, String userId) {
        if (success) {
            // Only a verified token becomes the current account, stored under the username given
            // at construction.
            SsoAccountManager.getInstance(context).setCurrentAccount(new SsoAccount(username, userId, token));
            callback.onCallback(true, resultCode, msg, token, userId, username, null, timestamp, null, null);
        } else {
            callback.onCallback(false, resultCode, msg, null, null, username, null, timestamp, null, null);
        }
    }
}
