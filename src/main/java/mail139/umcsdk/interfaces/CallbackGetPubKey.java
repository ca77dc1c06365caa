/*
 * Carries the public key together with its request id, timestamp, KS and unique id.
 */
package mail139.umcsdk.interfaces;

/**
 * 获取公钥的结果；resultCode 为 "000" 时成功
 */
public interface CallbackGetPubKey {
    void onCallback(boolean success, String resultCode, String msg, String pubKey, String reqId, String timestamp, String ks, String uniqueId);
}
