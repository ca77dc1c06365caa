/*
 * Called by UserInfoReceiver and implemented by AccountDataCallback; each string field may be
 * null.
 */
package mail139.umcsdk.interfaces;

/**
 * 用户信息的结果；resultCode 为 "000" 时成功
 */
public interface CallbackUserInfo {
    void onCallback(boolean success, String resultCode, String msg, String userId, String nickname, String mail);
}
