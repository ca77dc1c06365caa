package cn.evledex.automail.push;

import android.text.TextUtils;

import cn.evledex.automail.push.model.PushMessage;

import org.json.JSONObject;

public class PushMessageParser {
    private static PushMessageParser instance;

    private PushMessageParser() {
    }

    public static PushMessageParser getInstance() {
        if (instance == null) {
            instance = new PushMessageParser();
        }
        return instance;
    }

    /**
     * null when the object is missing or has no id or type.
     */
    public PushMessage parse(JSONObject object) {
        if (object == null) {
            return null;
        }
        String id = object.optString("id");
        String type = object.optString("type");
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type)) {
            return null;
        }
        return new PushMessage(id, type, object.optString("title"), object.optString("content"),
                object.optString("url"));
    }
}
