package cn.evledex.automail.ui.activity;

import android.content.Context;

import cn.evledex.automail.autofill.AutoFillManager;

/**
 * Delayed step of startUpload: gets this SIM's mail account from the backend and saves it;
 * PrepareActivity$4$1 hears the result.
 */
class PrepareActivity$4 implements Runnable {
    final PrepareActivity activity;
    final Context context;

    PrepareActivity$4(PrepareActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        AutoFillManager.getInstance().requestAccount(context, new PrepareActivity$4$1(this));
    }
}
