/*
 * Keeps the current account in PrefsStore under three keys and checks its token with the server.
 * getInstance makes a new manager on every call, and the manager holds only the application
 * context, so the account lives in the store rather than in any instance. requestToken wraps the
 * caller's callback in a VerifyTokenReceiver, builds a verifyToken request and runs it through
 * RequestTask on a new thread. The callback therefore runs on that new thread, not on the
 * caller's.
 */
package mail139.umcsdk.account;

import android.content.Context;
import android.text.TextUtils;

import cn.evledex.automail.utils.SdkUtils;
import mail139.umcsdk.interfaces.CallbackVerifyToken;
import mail139.umcsdk.net.RequestTask;
import mail139.umcsdk.net.VerifyTokenEntity;
import mail139.umcsdk.net.ireceiverimpl.VerifyTokenReceiver;
import mail139.umcsdk.utils.PrefsStore;

/**
 * 当前登录的帐号（保存在 PrefsStore），及帐号 token 的校验
 */
public class SsoAccountManager {
    private final Context context;

    private SsoAccountManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SsoAccountManager getInstance(Context context) {
        return new SsoAccountManager(context);
    }

    /** null when nobody is logged in */
    public SsoAccount getCurrentAccount() {
        PrefsStore store = PrefsStore.getInstance();
        String account = store.getString(context, "SSO_ACCOUNT");
        // An empty or missing account name means nobody is logged in, and the user id and token
        // are then not read.
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        return new SsoAccount(account, store.getString(context, "SSO_USER_ID"), store.getString(context, "SSO_TOKEN"));
    }

    public void setCurrentAccount(SsoAccount account) {
        PrefsStore store = PrefsStore.getInstance();
        // account must not be null; each of the three values is written separately.
        store.putString(context, "SSO_ACCOUNT", account.getAccount());
        store.putString(context, "SSO_USER_ID", account.getUserId());
        store.putString(context, "SSO_TOKEN", account.getToken());
    }

    /**
     * Asks the server, on a new thread, whether the account's token is still good; the callback
     * hears the user id it belongs to.
     */
    public void requestToken(SsoAccount account, CallbackVerifyToken callback) {
        final RequestTask task = new RequestTask(new VerifyTokenEntity(context, account.getAccount(), "",
                account.getToken(), SdkUtils.generateUuid(), "" + System.currentTimeMillis(),
                new VerifyTokenReceiver(callback)));
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        }).start();
    }
}
