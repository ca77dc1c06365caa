/*
 * Builds the confirmQrCode request with phone, token and qrcodeid; isLogin goes into the body as a
 * JSON boolean, true rather than a string.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;

/**
 * 确认二维码登录请求
 */
public class ConfirmQrCodeEntity extends AEntity {
    public ConfirmQrCodeEntity(Context context, String phone, String token, String qrcodeid, boolean isLogin, IReceiver receiver) {
        super(context, "confirmQrCode", receiver);
        put("phone", phone);
        put("token", token);
        put("qrcodeid", qrcodeid);
        put("isLogin", isLogin);
    }
}
