/*
 * AccountDataCallback calls this with the account and token from the stored account, and with null
 * requestId, authType and uniqueId.
 */
package mail139.umcsdk.interfaces;

/**
 * 帐号的用户数据的结果；resultCode 为 "000" 时成功
 */
public interface CallbackGetAccountUserData {
    void onCallback(boolean success, String resultCode, String msg, String requestId, String userId, String account, String token,
                    String nickname, String mail, String authType, String uniqueId);
}
