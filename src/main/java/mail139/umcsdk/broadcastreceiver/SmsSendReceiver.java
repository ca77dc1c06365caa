/*
 * Turns the result code of an SMS-sent broadcast into a CallbackFreeLogin call, taking the IMSI
 * from the context given at construction.
 */
package mail139.umcsdk.broadcastreceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mail139.umcsdk.interfaces.CallbackFreeLogin;
import mail139.umcsdk.utils.SimInfo;

/**
 * 免登录短信的发送结果：发送成功即登录成功，否则 806
 */
public class SmsSendReceiver extends BroadcastReceiver {
    private final Context context;
    private final CallbackFreeLogin callback;

    public SmsSendReceiver(Context context, CallbackFreeLogin callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        // Only RESULT_OK counts as success; any other result code ends in onError with 806.
        if (getResultCode() == Activity.RESULT_OK) {
            callback.onSuccess(true, "000", "", SimInfo.getInstance(context).getImsi());
        } else {
            callback.onError("806");
        }
    }
}
