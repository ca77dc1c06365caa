/*
 * Stores AutoFillSettings as one JSON string under the preference key auto_fill_setting and offers
 * per-field access to it. Every setter reads the whole settings, starts fresh when none load,
 * changes one or more fields and writes everything back, stamping lastModifyTime. The getters
 * return null, an empty string or 0 when nothing is stored. A stored host name plus boot second
 * lets the message reminder show once per boot. shouldShowMessageReminder claims that mark and
 * clearMessageHostMark releases it.
 */
package cn.evledex.automail.autofill2;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.evledex.automail.autofill.AutoFillManager;
import cn.evledex.automail.log.Logger;
import cn.evledex.automail.utils.PreferenceUtils;

import java.util.Calendar;

/**
 * 自动填充相关的配置存储
 */

public class AutoFillSettingsHelper {
    /**
     * Created on the first getInstance call; it holds no other state, since all values live in
     * preferences.
     */
    private static AutoFillSettingsHelper instance;

    private AutoFillSettingsHelper() {
    }

    public static AutoFillSettingsHelper getInstance() {
        if (instance == null) {
            instance = new AutoFillSettingsHelper();
        }
        return instance;
    }

    /**
     * Saves before reporting event 12, so isNoRemind already sees the new value when the event is
     * logged.
     */
    public void setNoRemind(Context context, boolean noRemind) {
        AutoFillSettings settings = getSettings(context);
        if (settings == null) {
            settings = AutoFillSettings.newInstance();
        }
        settings.setNoRemind(noRemind);
        saveSettings(context, settings);

        //上报 不再弹出
        AutoFillManager.getInstance().logEvent(context, 12);
    }

    public boolean isNoRemind(Context context) {
        AutoFillSettings settings = getSettings(context);
        return settings != null && settings.getNoRemind();
    }


    /**
     * In this class it is called only by clearConfigDialogHostMark, which passes an empty name.
     */
    private void saveShowConfig(Context context, String name, long time) {
        AutoFillSettings settings = getSettings(context);
        if (settings == null) {
            settings = AutoFillSettings.newInstance();
        }
        settings.setShowConfigName(name);
        settings.setShowConfigBootTime(time);
        saveSettings(context, settings);
    }

    private void saveNotifyShowName(Context context, String name, long time) {
        AutoFillSettings settings = getSettings(context);
        if (settings == null) {
            settings = AutoFillSettings.newInstance();
        }
        settings.setShowNotifyName(name);
        settings.setShowNotifyBootTime(time);
        Logger.logWithTag("AutoFillSettingsHelper", "setNotifyShowName name = " + name + " bootTime = " + time);
        saveSettings(context, settings);
    }

    // 开机时刻（秒），用于判断是否重启过
    private long getBootTime() {
        // Wall-clock millis minus millis since boot gives the boot instant. Example: now
        // 1,000,000,500 ms with 400,250 ms since boot gives 999,600,250 ms, cut down to 999,600 s.
        // The two separate clock reads and the integer division can move the result by one second
        // between calls, and changing the wall clock moves it further.
        return (Calendar.getInstance().getTimeInMillis() - SystemClock.elapsedRealtime()) / 1000;
    }

    /**
     * After a true result the mark holds this package and the current boot second, so later calls
     * in the same boot return false until clearMessageHostMark runs. Example: stored 999,600 and
     * now 999,601 gives a difference of 1, so the result is false. Now 1,050,000 after a reboot
     * gives true and rewrites the mark.
     */
    public boolean shouldShowMessageReminder(Context context) {
        long bootTime = getBootTime();
        AutoFillSettings settings = getSettings(context);
        String notifyShowName = null;
        long notifyBootTime = 0;
        if (settings != null) {
            notifyShowName = settings.getShowNotifyName();
            notifyBootTime = settings.getShowNotifyBootTime();
        }
        if (!TextUtils.isEmpty(notifyShowName)) {
            // Seconds computed by getBootTime: two reads in one boot may differ by one.
            if (Math.abs(notifyBootTime - bootTime) <= 1) {
                //本次开机还没有清除该脏标记
                Logger.logWithTag("AutoFillSettingsHelper", "已经存在消息提醒，不再弹出");
                return false;
            } else {
                //已经重启过机器，该脏标记有问题
                Logger.logWithTag("AutoFillSettingsHelper", "已经重启机器，标记位重置，可以弹出");
                // The stale mark is replaced, not cleared, so this package holds it for the new
                // boot.
                saveNotifyShowName(context, context.getPackageName(), bootTime);
                return true;
            }
        } else {
            Logger.logWithTag("AutoFillSettingsHelper", "不存在消息提醒，需要弹出");
            saveNotifyShowName(context, context.getPackageName(), bootTime);
            return true;
        }
    }

    /**
     * Any non-empty stored name is cleared, whichever package set it. The new boot second is saved
     * too, but the empty name alone makes the next shouldShowMessageReminder return true.
     */
    public boolean clearMessageHostMark(Context context) {
        long bootTime = getBootTime();
        AutoFillSettings settings = getSettings(context);
        String showNotifyName = null;
        if (settings != null) {
            showNotifyName = settings.getShowNotifyName();
        }
        if (!TextUtils.isEmpty(showNotifyName)) {
            Logger.log("是当前消息宿主，清除标记成功");
            saveNotifyShowName(context, "", bootTime);
            return true;
        } else {
            Logger.log("非当前消息宿主，无法清除标记");
            return false;
        }
    }

    /**
     * Clears the config-dialog mark only when this package set it; otherwise it returns false and
     * leaves the mark unchanged.
     */
    public boolean clearConfigDialogHostMark(Context context) {
        long bootTime = getBootTime();
        AutoFillSettings settings = getSettings(context);
        String showConfigName = null;
        if (settings != null) {
            showConfigName = settings.getShowConfigName();
        }
        if (!TextUtils.isEmpty(showConfigName) && context.getPackageName().equals(showConfigName)) {
            Logger.log("是当前配置对话框宿主，清除标记成功");
            saveShowConfig(context, "", bootTime);
            return true;
        } else {
            Logger.log("非当前配置对话框宿主，无法清除标记");
            return false;
        }
    }


    public long getOperationNum(Context context) {
        AutoFillSettings settings = getSettings(context);

        if (settings == null) {
            return 0;
        } else {
            return settings.getOperationNum();
        }
    }

    /**
     * Missing settings count as 0, so the first call stores and returns 1.
     */
    public long increaseOperationNum(Context context) {
        AutoFillSettings settings = getSettings(context);
        long oldOperationNum = 0;
        if (settings == null) {
            settings = AutoFillSettings.newInstance();
        } else {
            oldOperationNum = settings.getOperationNum();
        }
        long operationNum = oldOperationNum + 1;
        settings.setOperationNum(operationNum);
        saveSettings(context, settings);
        return operationNum;
    }

    public String getImsi(Context context) {
        AutoFillSettings settings = getSettings(context);
        if (settings == null) {
            return null;
        } else {
            return settings.getImsi();
        }
    }

    public void setImsi(Context context, String imsi) {
        AutoFillSettings settings = getSettings(context);
        if (settings == null) {
            settings = AutoFillSettings.newInstance();
        }
        settings.setImsi(imsi);
        saveSettings(context, settings);
    }

    public void savePhoneAndPassword(Context context, String phoneNumber, String encryptedPassword, String passwordKey) {
        AutoFillSettings settings = getSettings(context);
        if (settings == null) {
            settings = AutoFillSettings.newInstance();
        }
        settings.setPhoneNumber(phoneNumber);
        settings.setEncryptedPassword(encryptedPassword);
        settings.setPasswordKey(passwordKey);
        saveSettings(context, settings);
    }

    public String getPhoneNumber(Context context) {
        AutoFillSettings settings = getSettings(context);
        if (settings == null) {
            return null;
        } else {
            return settings.getPhoneNumber();
        }
    }

    public String getEncryptedPassword(Context context) {
        AutoFillSettings settings = getSettings(context);
        if (settings == null) {
            return null;
        } else {
            return settings.getEncryptedPassword();
        }
    }

    public String getPasswordKey(Context context) {
        AutoFillSettings settings = getSettings(context);
        if (settings == null) {
            return null;
        } else {
            return settings.getPasswordKey();
        }
    }

    /**
     * Returns an empty string, not null, when nothing is stored. A stored null id also reads back
     * as empty, because fromJsonString uses optString.
     */
    public String getPullMsgLastId(Context context) {
        AutoFillSettings settings = getSettings(context);
        if (settings == null) {
            return "";
        } else {
            return settings.getPullMsgLastId();
        }
    }

    public long getPullMsgLastTime(Context context) {
        AutoFillSettings settings = getSettings(context);
        if (settings == null) {
            return 0;
        } else {
            return settings.getPullMsgLastTime();
        }
    }

    /**
     * Also stamps pullMsgLastTime with the current wall-clock millis, so getPullMsgLastTime tells
     * when this id was saved.
     */
    public void savePullMsgLastId(Context context, String pullMsgLastId) {
        AutoFillSettings settings = getSettings(context);
        if (settings == null) {
            settings = AutoFillSettings.newInstance();
        }
        settings.setPullMsgLastId(pullMsgLastId);
        settings.setPullMsgLastTime(Calendar.getInstance().getTimeInMillis());
        saveSettings(context, settings);
    }

    public int getPullMsgRate(Context context) {
        // Starts at 1 and replaces any loaded value of 0 or below with 1. Example: settings never
        // saved, or saved with -3, both give 1.
        int rate = 1;
        AutoFillSettings settings = getSettings(context);
        if (settings != null) {
            rate = settings.getPullMsgRate();
        }

        if (rate <= 0) {
            rate = 1;
        }
        return rate;
    }

    public void setPullMsgRate(Context context, int pullMsgRate) {
        AutoFillSettings settings = getSettings(context);
        if (settings == null) {
            settings = AutoFillSettings.newInstance();
        }
        settings.setPullMsgRate(pullMsgRate);
        saveSettings(context, settings);
    }

    /**
     * Parses a new object on every call. Changes made to the returned object stay in memory unless
     * they go through one of this class's setters.
     */
    public AutoFillSettings getSettings(Context context) {
        String settingsString = PreferenceUtils.getInstance().getString(context, "auto_fill_setting");
        if (TextUtils.isEmpty(settingsString)) {
            return null;
        } else {
            return AutoFillSettings.fromJsonString(settingsString);
        }
    }


    private void saveSettings(Context context, AutoFillSettings settings) {
        if (settings == null) {
            return;
        }
        // Every write stamps lastModifyTime, even when no other field changed.
        settings.setLastModifyTime(System.currentTimeMillis());
        PreferenceUtils.getInstance().saveString(context, "auto_fill_setting", settings.toJsonString());
    }

}
