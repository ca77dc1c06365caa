/*
 * Builds the getPubKey request with phone, authType and terType as strings, after the msgId that
 * AEntity sets.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;

/**
 * 获取公钥请求
 */
public class GetPubKeyEntity extends AEntity {
    public GetPubKeyEntity(Context context, String phone, String authType, String terType, IReceiver receiver) {
        super(context, "getPubKey", receiver);
        put("phone", phone);
        put("authType", authType);
        put("terType", terType);
    }
}
