/*
 * Immutable carrier of one answer's text, set at construction and read back through
 * getResponseStr.
 */
package cn.evledex.maillauncher.webview;

/**
 * 一次成功请求的应答
 */
public class RequestResult {
    private final String responseStr;

    public RequestResult(String responseStr) {
        this.responseStr = responseStr;
    }

    public String getResponseStr() {
        return responseStr;
    }
}
