/*
 * Hands CallbackRegister the userId from the answer, which is null when the key is absent or the
 * request never got an answer.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.interfaces.CallbackRegister;

import org.json.JSONObject;

public class RegisterReceiver extends BaseReceiver {
    private final CallbackRegister callback;

    public RegisterReceiver(CallbackRegister callback) {
        this.callback = callback;
    }

    @Override
    protected void onResult(boolean success, String resultCode, String msg, JSONObject data) {
        callback.onCallback(success, resultCode, msg, data.optString("userId", null));
    }
}
