/*
 * Builds the checkSmsCode request; its body carries the generated msgId along with the phone and
 * the code exactly as given, unchecked.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;

/**
 * 校验短信验证码请求
 */
public class CheckSmsCodeEntity extends AEntity {
    public CheckSmsCodeEntity(Context context, String phone, String code, IReceiver receiver) {
        super(context, "checkSmsCode", receiver);
        put("phone", phone);
        put("code", code);
    }
}
