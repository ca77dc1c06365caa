/*
 * Builds the modifyPassword request; the account, old password and new password go into the JSON
 * body as given, alongside the generated msgId.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;

/**
 * 修改密码请求
 */
public class ModifyPasswordEntity extends AEntity {
    public ModifyPasswordEntity(Context context, String account, String oldPassword, String newPassword, IReceiver receiver) {
        super(context, "modifyPassword", receiver);
        put("account", account);
        put("oldPassword", oldPassword);
        put("newPassword", newPassword);
    }
}
