/*
 * Forwards the success flag, result code and message to CallbackModifyPassword; this class reads
 * no other field of the answer.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.interfaces.CallbackModifyPassword;

import org.json.JSONObject;

public class ModifyPasswordReceiver extends BaseReceiver {
    private final CallbackModifyPassword callback;

    public ModifyPasswordReceiver(CallbackModifyPassword callback) {
        this.callback = callback;
    }

    @Override
    protected void onResult(boolean success, String resultCode, String msg, JSONObject data) {
        callback.onCallback(success, resultCode, msg);
    }
}
