/*
 * Builds the getKs request; its five caller values go into the body under the keys phone, reqId,
 * pubkey, uniqueID and fetionNumber, after msgId.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;

/**
 * 获取 KS请求
 */
public class GetKsEntity extends AEntity {
    public GetKsEntity(Context context, String phone, String reqId, String pubkey, String uniqueID, String fetionNumber, IReceiver receiver) {
        super(context, "getKs", receiver);
        put("phone", phone);
        put("reqId", reqId);
        put("pubkey", pubkey);
        put("uniqueID", uniqueID);
        put("fetionNumber", fetionNumber);
    }
}
