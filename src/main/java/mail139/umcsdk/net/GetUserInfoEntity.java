/*
 * Builds the getUserInfo request, whose body holds only msgId and userName.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;

/**
 * 用户信息请求
 */
public class GetUserInfoEntity extends AEntity {
    public GetUserInfoEntity(Context context, String userName, IReceiver receiver) {
        super(context, "getUserInfo", receiver);
        put("userName", userName);
    }
}
