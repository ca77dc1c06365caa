/*
 * Forwards the success flag, code and message of a sendSmsCode answer to CallbackSMSCode; no other
 * field is read.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.interfaces.CallbackSMSCode;

import org.json.JSONObject;

public class SmsCodeReceiver extends BaseReceiver {
    private final CallbackSMSCode callback;

    public SmsCodeReceiver(CallbackSMSCode callback) {
        this.callback = callback;
    }

    @Override
    protected void onResult(boolean success, String resultCode, String msg, JSONObject data) {
        callback.onCallback(success, resultCode, msg);
    }
}
