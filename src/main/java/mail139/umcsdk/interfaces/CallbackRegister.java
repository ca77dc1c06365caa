/*
 * Called by RegisterReceiver; userId is null when the answer lacks it or the request failed.
 */
package mail139.umcsdk.interfaces;

/**
 * 注册的结果；resultCode 为 "000" 时成功
 */
public interface CallbackRegister {
    void onCallback(boolean success, String resultCode, String msg, String userId);
}
