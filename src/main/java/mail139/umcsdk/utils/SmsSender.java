/*
 * Sends a single text message to the fixed service number, made of "UMC" followed by the IMSI that
 * SimInfo reads.
 */
package mail139.umcsdk.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

/**
 * 本机号码登录：向登录服务的短信号码发送本机 IMSI，发送结果以 "sent_sms_action" 广播返回
 */
public class SmsSender {
    static final String SERVICE_NUMBER = "1065843139";

    private final Context context;

    private SmsSender(Context context) {
        this.context = context;
    }

    public static SmsSender getInstance(Context context) {
        return new SmsSender(context);
    }

    @SuppressWarnings("deprecation")
    public void sendSms() {
        // The sent intent fires a "sent_sms_action" broadcast, so the send status reaches any
        // receiver registered for that action. No delivery intent is requested.
        PendingIntent sent = PendingIntent.getBroadcast(context, 0, new Intent("sent_sms_action"), 0);
        SmsManager.getDefault().sendTextMessage(SERVICE_NUMBER, null,
                "UMC" + SimInfo.getInstance(context).getImsi(), sent, null);
    }
}
