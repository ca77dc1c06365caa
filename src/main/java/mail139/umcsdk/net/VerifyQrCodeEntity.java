/*
 * Builds the verifyQrCode request carrying phone, musicId and qrcode as strings, beside the msgId
 * set by AEntity.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;

/**
 * 校验二维码请求
 */
public class VerifyQrCodeEntity extends AEntity {
    public VerifyQrCodeEntity(Context context, String phone, String musicId, String qrcode, IReceiver receiver) {
        super(context, "verifyQrCode", receiver);
        put("phone", phone);
        put("musicId", musicId);
        put("qrcode", qrcode);
    }
}
