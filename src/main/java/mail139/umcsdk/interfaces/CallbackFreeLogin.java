/*
 * SmsSendReceiver calls onSuccess with code 000 and SimInfo's IMSI, and otherwise onError with
 * 806.
 */
package mail139.umcsdk.interfaces;

/**
 * 本机号码免登录的结果
 */
public interface CallbackFreeLogin {
    void onSuccess(boolean success, String resultCode, String msg, String imsi);

    void onError(String resultCode);
}
