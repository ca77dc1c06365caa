/*
 * Called by ArtifactReceiver; artifact is null after a failure or when the answer lacks it.
 */
package mail139.umcsdk.interfaces;

/**
 * 获取凭证的结果；resultCode 为 "000" 时成功
 */
public interface CallbackGetArtifact {
    void onCallback(boolean success, String resultCode, String msg, String artifact);
}
