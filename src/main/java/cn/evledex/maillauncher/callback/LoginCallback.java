/*
 * Two outcomes, called on the request's thread: onSuccess with a result string, or onError with a
 * code and a message.
 */
package cn.evledex.maillauncher.callback;

/**
 * 登录及登录地址查询的结果，在请求线程回调
 */
public interface LoginCallback {
    void onSuccess(String result);

    void onError(String errorCode, String errorMessage);
}
