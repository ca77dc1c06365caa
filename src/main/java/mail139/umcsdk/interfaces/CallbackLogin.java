/*
 * Called by LoginReceiver; userId and token are null when the answer lacks them.
 */
package mail139.umcsdk.interfaces;

/**
 * 登录的结果；resultCode 为 "000" 时成功
 */
public interface CallbackLogin {
    void onCallback(boolean success, String resultCode, String msg, String userId, String token);
}
