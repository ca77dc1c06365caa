/*
 * Called by ModifyPasswordReceiver with the answer's success flag, result code and message.
 */
package mail139.umcsdk.interfaces;

/**
 * 修改密码的结果；resultCode 为 "000" 时成功
 */
public interface CallbackModifyPassword {
    void onCallback(boolean success, String resultCode, String msg);
}
