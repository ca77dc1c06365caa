/*
 * Builds a login request in one of two shapes that share the action login and the generated msgId.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;

/**
 * 登录请求：帐号和密码，或获取公钥时的 reqId 和以该公钥加密的密码
 */
public class LoginEntity extends AEntity {
    public LoginEntity(Context context, String phone, String password, IReceiver receiver) {
        super(context, "login", receiver);
        put("phone", phone);
        put("password", password);
    }

    /**
     * This form sends no phone or password, only reqId, encryptedPassword and authType, so the two
     * bodies share no key but msgId.
     */
    public LoginEntity(Context context, String reqId, String encryptedPassword, String authType, IReceiver receiver) {
        super(context, "login", receiver);
        put("reqId", reqId);
        put("encryptedPassword", encryptedPassword);
        put("authType", authType);
    }
}
