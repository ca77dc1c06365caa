/*
 * Turns a login result into the getAuthToken callback shape so the next step can take it. The
 * result is logged with the host package, then success, code, message, token and user id are
 * forwarded, and the other five values are null.
 */
package mail139.umcsdk.utils;

import android.content.Context;

import mail139.umcsdk.interfaces.CallbackGetAuthToken;
import mail139.umcsdk.interfaces.CallbackLogin;

/**
 * Second step of loginWithAuthType: hands the login's token (or its failure) to the token step.
 */
class LoginStepCallback implements CallbackLogin {
    private final Context context;
    private final CallbackGetAuthToken getTokenCallback;

    LoginStepCallback(Context context, CallbackGetAuthToken getTokenCallback) {
        this.context = context;
        this.getTokenCallback = getTokenCallback;
    }

    @Override
    public void onCallback(boolean success, String resultCode, String msg, String userId, String token) {
        Logger.d("LoginStepCallback", context.getPackageName() + " login " + resultCode);
        // The login delivers userId before token, but they are forwarded as token before userId,
        // which is the order getAuthToken uses.
        getTokenCallback.onCallback(success, resultCode, msg, token, userId, null, null, null, null, null);
    }
}
