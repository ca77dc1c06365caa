/*
 * Handles the public-key answer of a login. On success it encrypts the password with the received
 * key as Base64 and sends a login request that carries the key answer's request id; the reply goes
 * to the login step callback. On failure the chain ends here: the token callback gets a failure
 * with the code, message, auth type and request id.
 */
package mail139.umcsdk.utils;

import android.content.Context;

import cn.evledex.automail.utils.SdkUtils;
import mail139.umcsdk.interfaces.CallbackGetAuthToken;
import mail139.umcsdk.interfaces.CallbackGetPubKey;
import mail139.umcsdk.net.LoginEntity;
import mail139.umcsdk.net.RequestTask;
import mail139.umcsdk.net.ireceiverimpl.LoginReceiver;

/**
 * First step of loginWithAuthType: with the server's public key, logs in with the password
 * encrypted by it (the answer goes to loginStepCallback); a failure ends at getTokenCallback.
 */
class PubKeyStepCallback implements CallbackGetPubKey {
    private final Context context;
    private final String pwd;
    private final String authType;
    private final LoginStepCallback loginStepCallback;
    private final CallbackGetAuthToken getTokenCallback;

    PubKeyStepCallback(Context context, String pwd, String authType, LoginStepCallback loginStepCallback,
                       CallbackGetAuthToken getTokenCallback) {
        this.context = context;
        this.pwd = pwd;
        this.authType = authType;
        this.loginStepCallback = loginStepCallback;
        this.getTokenCallback = getTokenCallback;
    }

    @Override
    public void onCallback(boolean success, String resultCode, String msg, String pubKey, String reqId,
                           String timestamp, String ks, String uniqueId) {
        if (!success) {
            getTokenCallback.onCallback(false, resultCode, msg, null, null, null, authType, null, reqId, null);
            return;
        }
        String encrypted = SdkUtils.encryptRsaBase64(pubKey, pwd);
        // Of the key answer, only pubKey and reqId are used; its timestamp, ks and uniqueId are
        // ignored.
        new RequestTask(new LoginEntity(context, reqId, encrypted, authType, new LoginReceiver(loginStepCallback))).execute();
    }
}
