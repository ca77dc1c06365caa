package cn.evledex.automail.autofill2;

import android.text.TextUtils;

import com.richapm.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动填充服务的宿主记录：包名、版本、更新时间及开关
 */
public class AutoFillRecord {
    private String packageName;
    private int versionCode;
    private long updateTime;
    private boolean autoFillEnabled;
    private boolean notifyEnabled;
    private boolean accessibilityEnabled;

    private AutoFillRecord() {
    }

    public static AutoFillRecord create() {
        return new AutoFillRecord();
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isAutoFillEnabled() {
        return autoFillEnabled;
    }

    public void setAutoFillEnabled(boolean autoFillEnabled) {
        this.autoFillEnabled = autoFillEnabled;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public boolean isAccessibilityEnabled() {
        return accessibilityEnabled;
    }

    public void setAccessibilityEnabled(boolean accessibilityEnabled) {
        this.accessibilityEnabled = accessibilityEnabled;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("packageName", packageName);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("updateTime", updateTime);
            jsonObject.put("autoFillEnabled", autoFillEnabled);
            jsonObject.put("notifyEnabled", notifyEnabled);
            jsonObject.put("accessibilityEnabled", accessibilityEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSONObjectInstrumentation.toString(jsonObject);
    }

    /**
     * Returns null for empty or unparseable input.
     */
    public static AutoFillRecord fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = JSONObjectInstrumentation.init(json);
            AutoFillRecord record = new AutoFillRecord();
            record.setPackageName(jsonObject.optString("packageName"));
            record.setVersionCode(jsonObject.optInt("versionCode"));
            record.setUpdateTime(jsonObject.optLong("updateTime"));
            record.setAutoFillEnabled(jsonObject.optBoolean("autoFillEnabled"));
            record.setNotifyEnabled(jsonObject.optBoolean("notifyEnabled"));
            record.setAccessibilityEnabled(jsonObject.optBoolean("accessibilityEnabled"));
            return record;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
