/*
 * Builds the verifyToken request; SsoAccountManager fills it with the account name as phone, the
 * stored token, a value from SdkUtils.generateUuid as visitorID and the current milliseconds as
 * timeStamp.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;

/**
 * 校验 token请求
 */
public class VerifyTokenEntity extends AEntity {
    public VerifyTokenEntity(Context context, String phone, String authType, String token, String visitorID, String timeStamp, IReceiver receiver) {
        super(context, "verifyToken", receiver);
        put("phone", phone);
        put("authType", authType);
        put("token", token);
        put("visitorID", visitorID);
        put("timeStamp", timeStamp);
    }
}
