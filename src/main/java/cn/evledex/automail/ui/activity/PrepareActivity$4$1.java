package cn.evledex.automail.ui.activity;

import cn.evledex.automail.autofill.AutoFillManager;
import cn.evledex.automail.log.Logger;

/**
 * Result of the account request, heard on the request's thread: both outcomes go on on the UI
 * thread, success in PrepareActivity$4$1$1, failure in PrepareActivity$4$1$2.
 */
class PrepareActivity$4$1 implements AutoFillManager.AccountCallback {
    final PrepareActivity$4 outer;

    PrepareActivity$4$1(PrepareActivity$4 outer) {
        this.outer = outer;
    }

    @Override
    public void onAccountSaved() {
        outer.activity.runOnUiThread(new PrepareActivity$4$1$1(this));
    }

    @Override
    public void onAccountFailed(int errorCode, String errorMsg) {
        Logger.log(PrepareActivity.TAG + " upload failed: " + errorCode + " " + errorMsg);
        outer.activity.runOnUiThread(new PrepareActivity$4$1$2(this));
    }
}
