package cn.evledex.automail.autofill2;

import android.content.Context;

import cn.evledex.automail.utils.PreferenceUtils;

import com.richapm.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台下发的配置（各渠道开关、密码秘钥），由 AutoFillManager.requestPasswordKey 保存
 */
public class AutoFillConfigStore {
    private static final String KEY = "auto_fill_config";
    private static AutoFillConfigStore instance;

    private AutoFillConfigStore() {
    }

    public static AutoFillConfigStore getInstance() {
        if (instance == null) {
            instance = new AutoFillConfigStore();
        }
        return instance;
    }

    public void saveConfig(Context context, String json) {
        PreferenceUtils.getInstance().saveString(context, KEY, json);
    }

    /**
     * Never null: with nothing stored, every channel is off.
     */
    public Config getConfig(Context context) {
        JSONObject json;
        try {
            json = JSONObjectInstrumentation.init(PreferenceUtils.getInstance().getString(context, KEY));
        } catch (JSONException e) {
            json = new JSONObject();
        }
        return new Config(json);
    }

    public static class Config {
        private final JSONObject json;

        Config(JSONObject json) {
            this.json = json;
        }

        public boolean isPowerOnEnabled() {
            return json.optBoolean("powerOn");
        }

        public boolean isChangeCardEnabled() {
            return json.optBoolean("changeCard");
        }

        public boolean isNotifyEnabled() {
            return json.optBoolean("notify");
        }

        public String getPasswordKey() {
            return json.optString("passwordKey");
        }
    }
}
