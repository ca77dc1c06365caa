/*
 * RequestTask calls one of these two methods for each request, on the thread that ran it.
 */
package mail139.umcsdk.framework.net;

import org.json.JSONObject;

/**
 * 读取一次请求的应答
 */
public interface IReceiver {
    void onReceive(JSONObject response);

    /** 请求没有得到应答 */
    void onFailure(String resultCode, String msg);
}
