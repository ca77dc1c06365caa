package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.utils.IGetPubKeyCallback;

import org.json.JSONObject;

/**
 * Hands on the key, reqId and timestamp; a failed request gives empty values.
 */
public class PubKeyReceiver extends BaseReceiver {
    private final IGetPubKeyCallback callback;

    public PubKeyReceiver(IGetPubKeyCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onResult(boolean success, String resultCode, String msg, JSONObject data) {
        callback.onPubKey(data.optString("pubKey"), data.optString("reqId"), data.optString("timestamp"));
    }
}
