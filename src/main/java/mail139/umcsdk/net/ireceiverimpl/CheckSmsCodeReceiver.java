/*
 * Forwards only the success flag, code and message to CallbackCheckSMSCode; no other field of the
 * answer is read.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.interfaces.CallbackCheckSMSCode;

import org.json.JSONObject;

public class CheckSmsCodeReceiver extends BaseReceiver {
    private final CallbackCheckSMSCode callback;

    public CheckSmsCodeReceiver(CallbackCheckSMSCode callback) {
        this.callback = callback;
    }

    @Override
    protected void onResult(boolean success, String resultCode, String msg, JSONObject data) {
        callback.onCallback(success, resultCode, msg);
    }
}
