package cn.evledex.automail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import cn.evledex.automail.autofill.AutoFillManager;
import cn.evledex.automail.autofill2.AutoFillSettingsHelper;
import cn.evledex.automail.lottery.model.LotteryInfo;
import cn.evledex.automail.ui.activity.NativeMailActivationGuide;
import cn.evledex.automail.utils.SdkUtils;

/**
 * 根据登录记录决定是否提醒：最近一段时间（TIME_WINDOW）内登录过邮箱的用户不再提醒
 */
public class AutoFillHelper {
    static final long TIME_WINDOW = 7 * 24 * 60 * 60 * 1000L;

    private static boolean inTimeWindow(AutoFillManager.LoginData data) {
        return System.currentTimeMillis() - data.lastLoginTime < TIME_WINDOW;
    }

    public static boolean buildDialog(final Context context, AutoFillManager.LoginData data) {
        if (inTimeWindow(data)) {
            return false;
        }
        String title = context.getString(SdkUtils.getResourceId(context, "noti_title", SdkUtils.ResourceType.String));
        String noRemind = context.getString(SdkUtils.getResourceId(context, "noti_no_remind", SdkUtils.ResourceType.String));
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(NativeMailActivationGuide.getLaunchIntent(context));
                    }
                })
                .setNegativeButton(noRemind, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AutoFillSettingsHelper.getInstance().setNoRemind(context, true);
                    }
                })
                .create();
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
        return true;
    }

    public static boolean buildNotification(Context context, AutoFillManager.LoginData data, NativeMailActivationSDK sdk) {
        if (inTimeWindow(data)) {
            return false;
        }
        sdk.createButtonNotify(context);
        return true;
    }

    public static boolean buildNotificationActivity(Context context, AutoFillManager.LoginData data, LotteryInfo lotteryInfo) {
        if (inTimeWindow(data)) {
            return false;
        }
        NativeMailActivationSDK.getInstance().showActivityButtonNotify(context, lotteryInfo);
        return true;
    }
}
