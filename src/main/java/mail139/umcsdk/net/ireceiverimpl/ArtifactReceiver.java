/*
 * Passes the shared success flag, code and message on to CallbackGetArtifact with the artifact
 * field, which is null when the answer lacks it or the request failed.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.interfaces.CallbackGetArtifact;

import org.json.JSONObject;

public class ArtifactReceiver extends BaseReceiver {
    private final CallbackGetArtifact callback;

    public ArtifactReceiver(CallbackGetArtifact callback) {
        this.callback = callback;
    }

    @Override
    protected void onResult(boolean success, String resultCode, String msg, JSONObject data) {
        callback.onCallback(success, resultCode, msg, data.optString("artifact", null));
    }
}
