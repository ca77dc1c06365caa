/*
 * Forwards a user-data result to the caller after logging the host package, the stored account's
 * name and the result code.
 */
package mail139.umcsdk.utils;

import android.content.Context;

import mail139.umcsdk.account.SsoAccount;
import mail139.umcsdk.interfaces.CallbackGetAccountUserData;

/**
 * getUserData's result: the caller's requestId is put back on the current account's data.
 */
class UserDataCallback implements CallbackGetAccountUserData {
    private final CallbackGetAccountUserData callback;
    private final Context context;
    private final SsoAccount account;
    private final String requestId;

    UserDataCallback(CallbackGetAccountUserData callback, Context context, SsoAccount account, String requestId) {
        this.callback = callback;
        this.context = context;
        this.account = account;
        this.requestId = requestId;
    }

    @Override
    public void onCallback(boolean success, String resultCode, String msg, String requestId, String userId,
                           String account, String token, String nickname, String mail, String authType, String uniqueId) {
        Logger.d("UserDataCallback", context.getPackageName() + " " + this.account.getAccount() + " " + resultCode);
        // The requestId in the result is dropped and the one captured at construction is sent
        // instead. The account passed on is the result's own account string, which shadows the
        // SsoAccount field.
        callback.onCallback(success, resultCode, msg, this.requestId, userId, account, token, nickname, mail,
                authType, uniqueId);
    }
}
