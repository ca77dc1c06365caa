/*
 * Called by VerifyQrCodeReceiver with the answer's success flag, result code and message.
 */
package mail139.umcsdk.interfaces;

/**
 * 校验二维码的结果；resultCode 为 "000" 时成功
 */
public interface CallbackQrCodeVertify {
    void onCallback(boolean success, String resultCode, String msg);
}
