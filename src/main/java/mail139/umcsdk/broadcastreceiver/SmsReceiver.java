/*
 * Logs the sender of each SMS carried by an incoming broadcast, reading the messages out of the
 * intent with the platform's Telephony helper; it stores and returns nothing.
 */
package mail139.umcsdk.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import mail139.umcsdk.utils.Logger;

/**
 * 收到的短信（登录服务的回执）；由宿主注册到 BusinessUtils.SmsReceiver
 */
public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            Logger.i("SmsReceiver", "sms from " + message.getOriginatingAddress());
        }
    }
}
