package mail139.umcsdk.interfaces;

/**
 * 获取 KS的结果；resultCode 为 "000" 时成功
 */
public interface CallbackGetKs {
    void onCallback(boolean success, String resultCode, String msg, String ks, String timestamp);
}
