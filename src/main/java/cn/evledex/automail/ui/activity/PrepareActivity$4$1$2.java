package cn.evledex.automail.ui.activity;

import android.content.Intent;

import cn.evledex.automail.log.Logger;
import cn.evledex.automail.utils.PreferenceUtils;
import cn.evledex.automail.utils.SdkUtils;

/**
 * Shows the sms_tip error and, in a lottery flow, stores state 2 and broadcasts it. This matches
 * what startUpload does when offline.
 */
class PrepareActivity$4$1$2 implements Runnable {
    final PrepareActivity$4$1 outer;

    PrepareActivity$4$1$2(PrepareActivity$4$1 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.activity.showError(outer.outer.activity.getString(SdkUtils.getResourceId(outer.outer.activity, "sms_tip", SdkUtils.ResourceType.String)));
        boolean isLotteryActivity = PreferenceUtils.getInstance().getBoolean2(outer.outer.context,"KEY_LOTTERY");
        Logger.log(PrepareActivity.TAG + "uploadErrInfo() is LotteryActivity is " + isLotteryActivity);
        if(isLotteryActivity){
            PreferenceUtils.getInstance().saveInt(outer.outer.context,"KEY_LOTTERY_STATE",2);
            Intent intent = new Intent();
            intent.setAction("cn.evledex.atuomail.action.LOTTERY");//抽奖状态广播
            outer.outer.context.sendBroadcast(intent);
        }

    }
}
