package cn.evledex.automail.ui.activity;

import android.content.Context;

import cn.evledex.automail.utils.MailAppUtil;
import cn.evledex.automail.utils.RomUtil;

/**
 * Delayed step of tryStartFloatWindow. On the three special ROMs the welcome screen opens instead
 * of the mail app.
 */
class PrepareActivity$5 implements Runnable {
    final PrepareActivity activity;
    final Context context;

    PrepareActivity$5(PrepareActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        if (RomUtil.isFirstSpecialRom() || RomUtil.isSecondSpecialRom() || RomUtil.isThirdSpecialRom()) {
            MailAppUtil.openWelcomeScreen(context);
        } else {
            MailAppUtil.launchMailApp(context);
        }
        // finish() also saves uploadFlag as the notify setting.
        activity.finish();
    }
}
