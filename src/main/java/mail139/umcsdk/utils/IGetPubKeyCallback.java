/*
 * Callback interface that receives a public key together with its request id and timestamp.
 */
package mail139.umcsdk.utils;

/**
 * 公钥应答的三个值，缺少的为空字符串
 */
public interface IGetPubKeyCallback {
    void onPubKey(String key, String reqId, String timestamp);
}
