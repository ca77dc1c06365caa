/*
 * Hands CallbackUserInfo the userId, nickname and mail from the answer, each null on its own when
 * its key is missing; a failed request gives null for all three.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.interfaces.CallbackUserInfo;

import org.json.JSONObject;

public class UserInfoReceiver extends BaseReceiver {
    private final CallbackUserInfo callback;

    public UserInfoReceiver(CallbackUserInfo callback) {
        this.callback = callback;
    }

    @Override
    protected void onResult(boolean success, String resultCode, String msg, JSONObject data) {
        callback.onCallback(success, resultCode, msg, data.optString("userId", null), data.optString("nickname", null), data.optString("mail", null));
    }
}
