/*
 * Called by ConfirmQrCodeReceiver with the answer's success flag, result code and message.
 */
package mail139.umcsdk.interfaces;

/**
 * 确认二维码登录的结果；resultCode 为 "000" 时成功
 */
public interface CallbackQrCodeConfirm {
    void onCallback(boolean success, String resultCode, String msg);
}
