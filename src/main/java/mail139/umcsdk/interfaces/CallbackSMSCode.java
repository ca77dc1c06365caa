/*
 * Called by SmsCodeReceiver with the answer's success flag, result code and message.
 */
package mail139.umcsdk.interfaces;

/**
 * 下发短信验证码的结果；resultCode 为 "000" 时成功
 */
public interface CallbackSMSCode {
    void onCallback(boolean success, String resultCode, String msg);
}
