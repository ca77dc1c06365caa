/*
 * Base of the request entities. A subclass names the action, which is appended to SERVER to form
 * the URL, and puts its fields into a JSON body that already holds a fresh msgId. RequestTask then
 * posts that body and hands the answer to the receiver.
 */
package mail139.umcsdk.framework.net;

import android.content.Context;

import cn.evledex.automail.utils.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次请求：地址、由调用者的参数构造的请求体、读取应答的 receiver
 */
public abstract class AEntity {
    public static final String SERVER = "http://umc.example/umc/";

    protected final Context context;
    private final String action;
    private final JSONObject body = new JSONObject();
    private final IReceiver receiver;

    protected AEntity(Context context, String action, IReceiver receiver) {
        this.context = context;
        this.action = action;
        this.receiver = receiver;
        put("msgId", SdkUtils.generateUuid());
    }

    /**
     * A JSONException from put, such as one raised for a non-finite number, is printed and that
     * key is left out of the body.
     */
    protected final void put(String key, Object value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUrl() {
        return SERVER + action;
    }

    public String getBody() {
        return body.toString();
    }

    public IReceiver getReceiver() {
        return receiver;
    }
}
