/*
 * Carries the token together with its user id, account, auth type, timestamp, request id and
 * unique id.
 */
package mail139.umcsdk.interfaces;

/**
 * 获取 token（公钥 → 登录 → token）的结果；resultCode 为 "000" 时成功
 */
public interface CallbackGetAuthToken {
    void onCallback(boolean success, String resultCode, String msg, String token, String userId, String account, String authType,
                    String timestamp, String reqId, String uniqueId);
}
