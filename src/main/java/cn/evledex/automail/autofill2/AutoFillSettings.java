/*
 * Holds automatic-fill settings and turns them into a JSON object and back, one key per field,
 * each named like its field. toJsonString writes every field. fromJsonString reads each one back
 * with the opt getters, so a missing key becomes false, 0 or an empty string instead of failing,
 * and text that does not parse gives null. The text conversion goes through
 * JSONObjectInstrumentation rather than JSONObject's own toString and constructor.
 * AutoFillSettingsHelper is the one that loads, changes and stores these objects.
 */
package cn.evledex.automail.autofill2;

import android.text.TextUtils;

import com.richapm.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动填充相关设置项
 */

public class AutoFillSettings {
    //记录 不再提醒 状态
    private boolean noRemind;
    //是否已经设置过邮箱
    private boolean hasSettingEmail;
    //记录当前显示的配置对话框宿主名
    private String showConfigName;
    //记录显示配置对话框宿主名的启动时间
    private long showConfigBootTime;
    //记录当前显示的消息提醒宿主名
    private String showNotifyName;
    //记录显示消息提醒宿主名的启动时间
    private long showNotifyBootTime;

    //记录操作次数
    private long operationNum;
    //IMSI 记录
    private String imsi;

    //用户手机号
    private String phoneNumber;
    //加密后的用户密码
    private String encryptedPassword;
    //用户密码加密秘钥
    private String passwordKey;

    /**
     * Last id passed to AutoFillSettingsHelper.savePullMsgLastId, which stores it together with
     * pullMsgLastTime.
     */
    private String pullMsgLastId;
    /**
     * Wall-clock millis of the moment pullMsgLastId was last saved.
     */
    private long pullMsgLastTime;
    /**
     * AutoFillSettingsHelper.getPullMsgRate reports a stored 0 or a negative value as 1.
     */
    private int pullMsgRate;//下次拉取时间的间隔

    //最后一次修改设置的时间
    private long lastModifyTime;

    /**
     * Private, so instances come only from newInstance or fromJsonString. Every field starts at
     * false, 0 or null.
     */
    private AutoFillSettings() {
    }

    public static AutoFillSettings newInstance() {
        return new AutoFillSettings();
    }

    public boolean getNoRemind() {
        return noRemind;
    }

    public void setNoRemind(boolean noRemind) {
        this.noRemind = noRemind;
    }

    public void setHasSettingEmail(boolean hasSettingEmail) {
        this.hasSettingEmail = hasSettingEmail;
    }

    public String getShowConfigName() {
        return showConfigName;
    }

    public void setShowConfigName(String showConfigName) {
        this.showConfigName = showConfigName;
    }

    public String getShowNotifyName() {
        return showNotifyName;
    }

    /**
     * Given in seconds since the epoch, as computed by AutoFillSettingsHelper.getBootTime.
     */
    public void setShowConfigBootTime(long showConfigBootTime) {
        this.showConfigBootTime = showConfigBootTime;

    }

    public void setShowNotifyName(String showNotifyName) {
        this.showNotifyName = showNotifyName;
    }

    public long getShowNotifyBootTime() {
        return showNotifyBootTime;

    }

    /**
     * Same unit as showConfigBootTime. AutoFillSettingsHelper compares it, within one second, to
     * detect a reboot.
     */
    public void setShowNotifyBootTime(long showNotifyBootTime) {
        this.showNotifyBootTime = showNotifyBootTime;
    }


    public long getOperationNum() {
        return operationNum;
    }

    /**
     * AutoFillSettingsHelper.increaseOperationNum raises this by one per call.
     */
    public void setOperationNum(long operationNum) {
        this.operationNum = operationNum;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    /**
     * Kept exactly as given; nothing in this class encrypts or decrypts it.
     */
    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    public String getPasswordKey() {
        return passwordKey;
    }

    public void setPasswordKey(String passwordKey) {
        this.passwordKey = passwordKey;
    }

    public String getPullMsgLastId() {
        return pullMsgLastId;
    }

    public void setPullMsgLastId(String pullMsgLastId) {
        this.pullMsgLastId = pullMsgLastId;
    }

    public long getPullMsgLastTime() {
        return pullMsgLastTime;
    }

    public void setPullMsgLastTime(long pullMsgLastTime) {
        this.pullMsgLastTime = pullMsgLastTime;
    }

    public int getPullMsgRate() {
        return pullMsgRate;
    }

    public void setPullMsgRate(int pullMsgRate) {
        this.pullMsgRate = pullMsgRate;
    }

    /**
     * AutoFillSettingsHelper.saveSettings sets this to the current millis before each write.
     */
    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }


    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("noRemind", noRemind);
            jsonObject.put("hasSettingEmail", hasSettingEmail);
            // JSONObject.put with a null value removes the key. A null name is therefore absent
            // from the JSON and comes back from fromJsonString as an empty string; the same holds
            // for every String field.
            jsonObject.put("showConfigName", showConfigName);
            jsonObject.put("showConfigBootTime", showConfigBootTime);
            jsonObject.put("showNotifyName", showNotifyName);
            jsonObject.put("showNotifyBootTime", showNotifyBootTime);
            jsonObject.put("operationNum", operationNum);
            jsonObject.put("imsi", imsi);
            jsonObject.put("phoneNumber", phoneNumber);
            jsonObject.put("encryptedPassword", encryptedPassword);
            jsonObject.put("passwordKey", passwordKey);
            jsonObject.put("pullMsgLastId", pullMsgLastId);
            jsonObject.put("pullMsgLastTime", pullMsgLastTime);
            jsonObject.put("pullMsgRate", pullMsgRate);

            jsonObject.put("lastModifyTime", lastModifyTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JSONObjectInstrumentation.toString(jsonObject);
    }

    /**
     * Returns null for null or empty input, and for text that does not parse as a JSON object.
     */
    public static AutoFillSettings fromJsonString(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        JSONObject jsonObject = null;
        try {
            // A parse error is only printed; jsonObject stays null and the method returns null
            // below.
            jsonObject = JSONObjectInstrumentation.init(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != jsonObject) {
            AutoFillSettings autoFillSetting = new AutoFillSettings();
            // The opt getters fall back to false, 0 or an empty string for any missing key, so
            // JSON lacking some keys still loads.
            autoFillSetting.setNoRemind(jsonObject.optBoolean("noRemind"));
            autoFillSetting.setHasSettingEmail(jsonObject.optBoolean("hasSettingEmail"));
            autoFillSetting.setShowConfigName(jsonObject.optString("showConfigName"));
            autoFillSetting.setShowConfigBootTime(jsonObject.optLong("showConfigBootTime"));
            autoFillSetting.setShowNotifyName(jsonObject.optString("showNotifyName"));
            autoFillSetting.setShowNotifyBootTime(jsonObject.optLong("showNotifyBootTime"));
            autoFillSetting.setOperationNum(jsonObject.optLong("operationNum"));
            autoFillSetting.setImsi(jsonObject.optString("imsi"));
            autoFillSetting.setPhoneNumber(jsonObject.optString("phoneNumber"));
            autoFillSetting.setEncryptedPassword(jsonObject.optString("encryptedPassword"));
            autoFillSetting.setPasswordKey(jsonObject.optString("passwordKey"));
            autoFillSetting.setPullMsgLastId(jsonObject.optString("pullMsgLastId"));
            autoFillSetting.setPullMsgLastTime(jsonObject.optLong("pullMsgLastTime"));
            autoFillSetting.setPullMsgRate(jsonObject.optInt("pullMsgRate"));
            autoFillSetting.setLastModifyTime(jsonObject.optLong("lastModifyTime"));
            return autoFillSetting;
        } else {
            return null;
        }
    }

}
