/*
 * Free-login callback whose outcome is only logged: success at info level with the result code,
 * failure at warning level. Nothing is passed on.
 */
package mail139.umcsdk.utils;

import mail139.umcsdk.interfaces.CallbackFreeLogin;

/**
 * initSmsSending 的免登录结果：无人等待，只记录
 */
class FreeLoginCallback implements CallbackFreeLogin {
    @Override
    public void onSuccess(boolean success, String resultCode, String msg, String imsi) {
        Logger.i("FreeLoginCallback", "free login " + resultCode);
    }

    @Override
    public void onError(String resultCode) {
        Logger.w("FreeLoginCallback", "free login failed " + resultCode);
    }
}
