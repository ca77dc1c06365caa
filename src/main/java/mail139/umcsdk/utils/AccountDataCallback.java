/*
 * Adapts a user-info result into the wider account-data callback. userId, nickname and mail come
 * from the answer, and the account and token come from the SsoAccount given at construction.
 * requestId, authType and uniqueId are always null, while the success flag and code pass through
 * unchanged.
 */
package mail139.umcsdk.utils;

import android.content.Context;

import mail139.umcsdk.account.SsoAccount;
import mail139.umcsdk.interfaces.CallbackGetAccountUserData;
import mail139.umcsdk.interfaces.CallbackUserInfo;

/**
 * The account's user information, handed to the caller with the account and its token.
 */
class AccountDataCallback implements CallbackUserInfo {
    private final Context context;
    /**
     * Package-private so that AccountTokenCallback can read the account name when it asks for user
     * info.
     */
    final SsoAccount account;
    private final CallbackGetAccountUserData callback;

    AccountDataCallback(Context context, SsoAccount account, CallbackGetAccountUserData callback) {
        this.context = context;
        this.account = account;
        this.callback = callback;
    }

    @Override
    public void onCallback(boolean success, String resultCode, String msg, String userId, String nickname, String mail) {
        Logger.d("AccountDataCallback", context.getPackageName() + " user data " + resultCode);
        callback.onCallback(success, resultCode, msg, null, userId, account.getAccount(), account.getToken(),
                nickname, mail, null, null);
    }
}
