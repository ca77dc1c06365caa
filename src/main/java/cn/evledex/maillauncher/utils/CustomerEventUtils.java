/*
 * Records a user action as an info log line under the tag CustomerEvent, its text being the
 * package name, a space and the event name.
 */
package cn.evledex.maillauncher.utils;

import android.content.Context;

/**
 * 用户操作事件：记入日志
 */
public class CustomerEventUtils {
    public static void onClickEvent(Context context, String eventName) {
        MailLog.i("CustomerEvent", context.getPackageName() + " " + eventName);
    }
}
