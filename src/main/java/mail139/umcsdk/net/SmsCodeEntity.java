/*
 * Builds the sendSmsCode request; codeType stays an int, so it goes into the JSON body as a
 * number.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;

/**
 * 下发短信验证码请求
 */
public class SmsCodeEntity extends AEntity {
    public SmsCodeEntity(Context context, String phone, int codeType, IReceiver receiver) {
        super(context, "sendSmsCode", receiver);
        put("phone", phone);
        put("codeType", codeType);
    }
}
