/*
 * Builds the register request from phone, code and password, each placed in the body under its own
 * key after msgId.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;

/**
 * 注册请求
 */
public class RegisterEntity extends AEntity {
    public RegisterEntity(Context context, String phone, String code, String password, IReceiver receiver) {
        super(context, "register", receiver);
        put("phone", phone);
        put("code", code);
        put("password", password);
    }
}
