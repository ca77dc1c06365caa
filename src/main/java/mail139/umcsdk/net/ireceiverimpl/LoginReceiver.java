/*
 * Hands CallbackLogin the userId and token from the answer; either is null when missing, and both
 * are null after a failed request.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.interfaces.CallbackLogin;

import org.json.JSONObject;

public class LoginReceiver extends BaseReceiver {
    private final CallbackLogin callback;

    public LoginReceiver(CallbackLogin callback) {
        this.callback = callback;
    }

    @Override
    protected void onResult(boolean success, String resultCode, String msg, JSONObject data) {
        callback.onCallback(success, resultCode, msg, data.optString("userId", null), data.optString("token", null));
    }
}
