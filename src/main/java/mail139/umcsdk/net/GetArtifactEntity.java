/*
 * Builds the getArtifact request from an account name and its token, placed after the msgId that
 * AEntity adds first.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;

/**
 * 获取凭证请求
 */
public class GetArtifactEntity extends AEntity {
    public GetArtifactEntity(Context context, String account, String token, IReceiver receiver) {
        super(context, "getArtifact", receiver);
        put("account", account);
        put("token", token);
    }
}
