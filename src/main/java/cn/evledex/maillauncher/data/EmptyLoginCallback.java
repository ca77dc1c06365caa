/*
 * Fallback callback that ignores the result string and only logs, under the tag test, a success or
 * an error code without its message.
 */
package cn.evledex.maillauncher.data;

import cn.evledex.maillauncher.callback.LoginCallback;
import cn.evledex.maillauncher.utils.MailLog;

/**
 * 调用者没有给回调时使用：只记录结果
 */
class EmptyLoginCallback implements LoginCallback {
    @Override
    public void onSuccess(String result) {
        MailLog.i("test", "login success");
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        MailLog.i("test", "login error " + errorCode);
    }
}
