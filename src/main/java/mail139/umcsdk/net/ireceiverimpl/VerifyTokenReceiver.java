/*
 * Hands CallbackVerifyToken the userId from the answer, or null when it is absent;
 * SsoAccountManager.requestToken wraps the caller's callback in this receiver.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.interfaces.CallbackVerifyToken;

import org.json.JSONObject;

public class VerifyTokenReceiver extends BaseReceiver {
    private final CallbackVerifyToken callback;

    public VerifyTokenReceiver(CallbackVerifyToken callback) {
        this.callback = callback;
    }

    @Override
    protected void onResult(boolean success, String resultCode, String msg, JSONObject data) {
        callback.onCallback(success, resultCode, msg, data.optString("userId", null));
    }
}
