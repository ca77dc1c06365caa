package mail139.umcsdk.utils;

import android.content.Context;

import mail139.umcsdk.interfaces.CallbackGetAccountUserData;
import mail139.umcsdk.interfaces.CallbackVerifyToken;

/**
 * The account's token checked: a good one goes on to fetch the account's data
 * (accountDataCallback), a bad one ends at the caller.
 */
class AccountTokenCallback implements CallbackVerifyToken {
    private final Context context;
    private final AccountDataCallback accountDataCallback;
    private final CallbackGetAccountUserData callback;

    AccountTokenCallback(Context context, AccountDataCallback accountDataCallback, CallbackGetAccountUserData callback) {
        this.context = context;
        this.accountDataCallback = accountDataCallback;
        this.callback = callback;
    }

    @Override
    public void onCallback(boolean success, String resultCode, String msg, String userId) {
        if (success) {
            BusinessUtils.getUserInfo(context, accountDataCallback.account.getAccount(), accountDataCallback);
        } else {
            callback.onCallback(false, resultCode, msg, null, userId, null, null, null, null, null, null);
        }
    }
}
