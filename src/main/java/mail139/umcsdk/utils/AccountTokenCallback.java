package mail139.umcsdk.utils;

import android.content.Context;

import mail139.umcsdk.interfaces.CallbackGetAccountUserData;
import mail139.umcsdk.interfaces.CallbackVerifyToken;

/**
 * The account's token checked: a good one goes on to fetch the account's data (getToken), a bad
 * one ends at the caller.
 */
class AccountTokenCallback implements CallbackVerifyToken {
    private final Context context;
    private final AccountDataCallback getToken;
    private final CallbackGetAccountUserData callback;

    AccountTokenCallback(Context context, AccountDataCallback getToken, CallbackGetAccountUserData callback) {
        this.context = context;
        this.getToken = getToken;
        this.callback = callback;
    }

    @Override
    public void onCallback(boolean success, String resultCode, String msg, String userId) {
        if (success) {
            BusinessUtils.getUserInfo(context, getToken.account.getAccount(), getToken);
        } else {
            callback.onCallback(false, resultCode, msg, null, userId, null, null, null, null, null, null);
        }
    }
}
