package mail139.umcsdk.interfaces;

/**
 * 校验 token的结果；resultCode 为 "000" 时成功
 */
public interface CallbackVerifyToken {
    void onCallback(boolean success, String resultCode, String msg, String userId);
}
