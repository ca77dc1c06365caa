package cn.evledex.automail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 通知被清除时清除宿主标记
 */
public class NativeMailActivationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("auto_fill.intent.action.NOTIFICATION_CLEAR".equals(intent.getAction())) {
            NativeMailActivationSDK.getInstance().clearConfigNotify(context);
        }
    }
}
