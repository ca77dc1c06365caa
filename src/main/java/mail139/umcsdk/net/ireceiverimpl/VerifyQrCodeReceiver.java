/*
 * Forwards the success flag, code and message to CallbackQrCodeVertify without reading any other
 * field of the verifyQrCode answer.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.interfaces.CallbackQrCodeVertify;

import org.json.JSONObject;

public class VerifyQrCodeReceiver extends BaseReceiver {
    private final CallbackQrCodeVertify callback;

    public VerifyQrCodeReceiver(CallbackQrCodeVertify callback) {
        this.callback = callback;
    }

    @Override
    protected void onResult(boolean success, String resultCode, String msg, JSONObject data) {
        callback.onCallback(success, resultCode, msg);
    }
}
