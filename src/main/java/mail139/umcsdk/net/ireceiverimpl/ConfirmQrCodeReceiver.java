/*
 * Forwards the success flag, code and message to CallbackQrCodeConfirm, reading no other field of
 * the answer, on the thread that ran the request.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.interfaces.CallbackQrCodeConfirm;

import org.json.JSONObject;

public class ConfirmQrCodeReceiver extends BaseReceiver {
    private final CallbackQrCodeConfirm callback;

    public ConfirmQrCodeReceiver(CallbackQrCodeConfirm callback) {
        this.callback = callback;
    }

    @Override
    protected void onResult(boolean success, String resultCode, String msg, JSONObject data) {
        callback.onCallback(success, resultCode, msg);
    }
}
