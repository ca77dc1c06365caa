package cn.evledex.automail;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.evledex.automail.autofill.AutoFillManager;
import cn.evledex.automail.autofill2.AutoFillConfigStore;
import cn.evledex.automail.autofill2.AutoFillSettingsHelper;
import cn.evledex.automail.log.Logger;
import cn.evledex.automail.customsharepreference.CustomSharePreferencesManager;
import cn.evledex.automail.lottery.model.LotteryInfo;
import cn.evledex.automail.lottery.ui.LotteryActivity;
import cn.evledex.automail.push.PushManager;
import cn.evledex.automail.push.PushMessageParser;
import cn.evledex.automail.push.model.PushMessage;
import cn.evledex.automail.push.interfaces.MsgCallback;
import cn.evledex.automail.ui.activity.NativeMailActivationGuide;
import cn.evledex.automail.ui.activity.TransparentActivity;
import cn.evledex.automail.utils.MailAppUtil;
import cn.evledex.automail.utils.NetworkUtils;
import cn.evledex.automail.utils.SdkUtils;
import cn.evledex.automail.utils.SdkVersionUtil;
import cn.evledex.automail.utils.TelephonyUtils;

import com.richapm.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.richapm.agent.android.instrumentation.JSONArrayInstrumentation;
import com.richapm.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeMailActivationSDK
{
    public static boolean debug = false;
    private static final String TAG = "NativeMailActivationSDK";
    private static NativeMailActivationSDK sInstance;
    /**
     * Set when a power-on check finds no SIM. showConfigDialogChangeCard clears it the first time
     * the same card is seen, so the power-on dialog is shown once, late. It lives on the
     * singleton, so it only carries over between calls made through getInstance().
     */
    private boolean isPowerOnNoFindCard = false;

    private static final int CHANNEL_POWER_ON = 1; //开机启动
    private static final int CHANNEL_CHANGE_CARD = 2; //换卡启动

    private NativeMailActivationSDK()
    {
    }

    /**
     * Creates the instance on the first call. Every later call returns that same object, so
     * isPowerOnNoFindCard is shared by all callers.
     */
    public static NativeMailActivationSDK getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new NativeMailActivationSDK();
        }
        return sInstance;
    }

    public static void setDebug(boolean debug)
    {
        NativeMailActivationSDK.debug = debug;
    }

    /**
     * 初始化 AutoMail SDK，初始化AutoFill信息(和AutoFill绑定)
     * @param context
     */
    public void init(Context context)
    {
        Logger.info("NativeMailActivationSDK init, version is 1.1.27");

        //初始化shared preference 环境
        CustomSharePreferencesManager.getInstance().init(context, "AutoMailSDK");

        //兼容旧版本（使用透明Activity）
        if (SdkVersionUtil.isLegacySdk())
        {
            // A non-Activity context can only start an activity with FLAG_ACTIVITY_NEW_TASK. The
            // legacy path hands all further work to TransparentActivity.
            Intent intent = new Intent(context, TransparentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else
        {
            initConfig(context);
        }
    }

    /**
     * init's work on current systems; TransparentActivity does it on legacy ones.
     */
    public void initConfig(Context context)
    {
        String curIMSI = TelephonyUtils.getInstance(context).getSubscriberId();

        if (!TextUtils.isEmpty(curIMSI) && NetworkUtils.isSimAvailable(context))
        {
            String localIMSI = AutoFillSettingsHelper.getInstance().getImsi(context);

            // localIMSI may be null on first run. curIMSI.equals(null) is false, so a first
            // run counts as a card change.
            if (!curIMSI.equals(localIMSI))
            {
                // The stored IMSI is updated before the credentials are wiped. A repeat call
                // with the same card then no longer counts as a change.
                AutoFillSettingsHelper.getInstance().setImsi(context, curIMSI);
                AutoFillSettingsHelper.getInstance().savePhoneAndPassword(context, "", "", "");
            }

            //初始化配置信息
            AutoFillManager.getInstance().requestPasswordKey(context);
        }
    }



    /**
     * 显示AutoFill提示对话框
     * @param context
     */
    private void showConfigDialog(final Context context, final int channel)
    {
        // The no-remind setting overrides every channel. Any channel other than CHANNEL_POWER_ON
        // or CHANNEL_CHANGE_CARD leaves isChannelEnable false, so nothing is shown.
        boolean isNoRemind = AutoFillSettingsHelper.getInstance().isNoRemind(context);

        boolean isChannelEnable = false;

        //根据各个渠道的配置信息决定是否显示所需要的对话框
        if (channel == CHANNEL_POWER_ON)
        {
            //开机启动渠道是否允许
            isChannelEnable = AutoFillConfigStore.getInstance().getConfig(context).isPowerOnEnabled();
        } else if (channel == CHANNEL_CHANGE_CARD)
        {
            //换卡启动渠道是否允许
            isChannelEnable = AutoFillConfigStore.getInstance().getConfig(context).isChangeCardEnabled();
        }

        if (!isNoRemind && isChannelEnable)
        {
            AutoFillManager.getInstance().requestLoginRecord(context, new AutoFillManager.LoginRecordCallback()
                    {
                        @Override
                        public void onAutoFillInfoReceived(AutoFillManager.LoginData data)
                        {
                            // A false result means the dialog was suppressed by the helper's time
                            // window, not that it failed.
                            boolean shown = AutoFillHelper.buildDialog(context, data);

                            if (debug)
                            {
                                Logger.debug(shown ? "Show AutoFill dialog success"
                                        : "You have boot this app within time window, do not remind");
                            }
                        }

                        @Override
                        public void onAutoFillInfoReceiveFailed(int errorCode, String errorMsg)
                        {
                            if (debug)
                            {
                                Logger.debug("Result:" + errorCode + ",msg:" + errorMsg);
                            }
                        }
                    });
        }
    }

    //开机启动时判断是否有SIM卡，然后调用显示自动激活对话框方法showConfigDialog()显示对话框
    public void showConfigDialogPowerOn(Context context)
    {
        //功能不可用，返回
        if (!isActionEnable(context))
        {
            return ;
        }

        try
        {
            String curIMSI = TelephonyUtils.getInstance(context).getSubscriberId();
            if (!TextUtils.isEmpty(curIMSI)) //当期SIM卡存在
            {
                isPowerOnNoFindCard = false; //未找到SIM卡标识

                String localIMSI = AutoFillSettingsHelper.getInstance().getImsi(context);
                // A differing IMSI at power-on is treated as a card change and uses the
                // change-card channel instead of the power-on one.
                if (!curIMSI.equals(localIMSI)) {  //开机时手机换卡
                    Logger.debug("当期手机卡IMSI跟之前的IMSI不一致，手机换卡！  curIMSI = " + curIMSI + "  localIMSI = " + localIMSI);

                    AutoFillSettingsHelper.getInstance().setImsi(context, curIMSI);
                    // Saved phone and password belong to the previous card, so they are cleared
                    // before any dialog is offered for the new one.
                    AutoFillSettingsHelper.getInstance().savePhoneAndPassword(context, "", "", "");

                    //手机换卡是否显示对话框
                    showConfigDialog(context, CHANNEL_CHANGE_CARD);
                } else { //开机时能找到SIM卡，卡跟之前存的卡是同一张卡

                    Logger.debug("卡存在，开机启动 curIMSI = " + curIMSI + "  localIMSI = " + localIMSI);
                    //启动是否显示对话框
                    showConfigDialog(context, CHANNEL_POWER_ON);
                }
            } else {    //未找到SIM卡
                Logger.debug("开机时找不到SIM卡");
                // Remembered so that a later card-change event with an unchanged IMSI still gets
                // the power-on dialog.
                isPowerOnNoFindCard = true; //未找到本期SIM卡标志
            }
        }catch (SecurityException e) {}

    }

    //换卡时判断当前是否有SIM卡，然后调用显示自动激活对话框方法showConfigDialog()显示对话框
    public void showConfigDialogChangeCard(Context context)
    {
        //功能不可用，返回
        if (!isActionEnable(context))
        {
            return ;
        }

        try {
            String curIMSI = TelephonyUtils.getInstance(context).getSubscriberId();
            if (!TextUtils.isEmpty(curIMSI)) //当期SIM卡存在
            {
                String localIMSI = AutoFillSettingsHelper.getInstance().getImsi(context);
                if (!curIMSI.equals(localIMSI)) {  //运行时手机换卡
                    Logger.debug("当期手机卡IMSI跟之前的IMSI不一致，手机换卡！");

                    //更新IMSI信息
                    AutoFillSettingsHelper.getInstance().setImsi(context, curIMSI);
                    AutoFillSettingsHelper.getInstance().savePhoneAndPassword(context, "", "", "");

                    //手机换卡是否显示对话框
                    showConfigDialog(context, CHANNEL_CHANGE_CARD);
                } else { //同一张SIM卡

                    Logger.debug("同一手机卡");
                    //判断开机时是否未找到SIM卡， 然后决定是否显示对话框
                    if (isPowerOnNoFindCard) {
                        isPowerOnNoFindCard = false;

                        //启动是否显示对话框
                        showConfigDialog(context, CHANNEL_POWER_ON);
                    }
                }
            } else { //SIM卡拔出或不存在
                Logger.debug("手机卡拔出或手机卡不存在");
            }
        }catch (SecurityException e) {}
    }

    //获取登录记录并显示通知
    public void showConfigNotify(final Context context)
    {
        //功能不可用，返回
        if (!isActionEnable(context))
        {
            return ;
        }

        try
        {
            String curIMSI = TelephonyUtils.getInstance(context).getSubscriberId();
            if (!TextUtils.isEmpty(curIMSI)) //本期内存在sim卡
            {
                // Same gating as the dialog: the notification needs both remind-allowed and the
                // notify channel enabled. SIM availability was already required by isActionEnable.
                boolean isNoRemind = AutoFillSettingsHelper.getInstance().isNoRemind(context); //是否提示配置信息
                boolean isChannelEnable = AutoFillConfigStore.getInstance().getConfig(context).isNotifyEnabled();//通知栏渠道

                if (!isNoRemind && isChannelEnable)
                {
                    AutoFillManager.getInstance().requestLoginRecord(context, new AutoFillManager.LoginRecordCallback()
                            {
                                @Override
                                public void onAutoFillInfoReceived(AutoFillManager.LoginData data)
                                {
                                    // This SDK instance is handed to the helper along with the
                                    // login data.
                                    boolean shown = AutoFillHelper
                                            .buildNotification(context, data, NativeMailActivationSDK.this);

                                    if (debug)
                                    {
                                        Logger.debug(shown ? "Show AutoFill notification success"
                                                : "You have boot this app within time window, do not remind");
                                    }
                                }

                                @Override
                                public void onAutoFillInfoReceiveFailed(int errorCode, String errorMsg)
                                {
                                    if (debug)
                                    {
                                        Logger.debug("Result:" + errorCode + ",msg:" + errorMsg);
                                    }
                                }
                            });
                }

            }
        }catch (SecurityException e) {}


    }


    //这是条件判断
    public boolean isActionEnable(Context context)
    {
        // True only when a mail package is found, the SDK supports the device, and a SIM is
        // available. An unsupported device logs event type 1 with text like "brand: B  model: M
        // version: 9 28" and returns false.
        boolean result = false;

        String packageName = MailAppUtil.findMailPackage(context);

        if (!TextUtils.isEmpty(packageName)) {
            if (!SdkVersionUtil.isSdkSupported())
            {
                String message = "brand: " + Build.BRAND + "  model: "
                        + Build.MODEL + " version: " + Build.VERSION.RELEASE
                        + " " + Build.VERSION.SDK_INT;

                AutoFillManager.getInstance().logEventWithData(context, 1,
                        message);

            }  else if (NetworkUtils.isSimAvailable(context))
            {

                result = true;
            }
        }

        return result;
    }

    public void clearConfigNotify(Context context)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 200 is shared by createButtonNotify and showActivityButtonNotify. Cancelling it
        // removes whichever of the two is showing, and posting either replaces the other.
        notificationManager.cancel(200);

        AutoFillSettingsHelper.getInstance().clearMessageHostMark(context);
    }


    // 这里封装通知弹层
    @SuppressWarnings("deprecation")
    final void createButtonNotify(Context context)
    {
        // Nothing is posted unless the settings helper says a message reminder is due.
        boolean shouldNotify = AutoFillSettingsHelper.getInstance().shouldShowMessageReminder(context);
        if (shouldNotify)
        {
            SdkUtils.getResourceId(context, "automailsdk_notify_download", SdkUtils.ResourceType.Drawable);
            int notifyLargeIconResId = SdkUtils.getResourceId(context, "automailsdk_notify_icon", SdkUtils.ResourceType.Drawable);
            int notifyExtraIconResId = SdkUtils.getResourceId(context, "automailsdk_notify_config", SdkUtils.ResourceType.Drawable);
            SdkUtils.getResourceId(context, "automailsdk_notify_download", SdkUtils.ResourceType.Drawable);

            int notifyTitleResId = SdkUtils.getResourceId(context, "noti_title", SdkUtils.ResourceType.String);
            int notifyMessageResId = SdkUtils.getResourceId(context, "noti_title", SdkUtils.ResourceType.String);
            int notifyTickerResId = SdkUtils.getResourceId(context, "noti_title", SdkUtils.ResourceType.String);
            int notifyButtonResId = SdkUtils.getResourceId(context, "noti_title", SdkUtils.ResourceType.String);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);



            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            // Request code 1 with FLAG_UPDATE_CURRENT. A matching existing PendingIntent keeps its
            // identity but takes this intent's extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 1, NativeMailActivationGuide.getLaunchIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);

            // The content tap and the action button share one PendingIntent. Dismissal broadcasts
            // NOTIFICATION_CLEAR to NativeMailActivationReceiver.
            builder.setLargeIcon(BitmapFactoryInstrumentation.decodeResource(context.getResources(), notifyLargeIconResId))
                .setContentTitle(context.getString(notifyTitleResId))
                .setContentText(context.getString(notifyMessageResId))
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setTicker(context.getString(notifyTickerResId))
                .setPriority(Notification.PRIORITY_DEFAULT) //设置优先级
                .setSmallIcon(notifyLargeIconResId)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(notifyMessageResId)))
                .addAction(notifyExtraIconResId,
                        context.getString(notifyButtonResId),
                        contentIntent)

                        .setDeleteIntent(PendingIntent.getBroadcast(context, 2,
                                new Intent(context, NativeMailActivationReceiver.class)
                                        .setAction("auto_fill.intent.action.NOTIFICATION_CLEAR"),
                                        0)); //设置通知被清除时的行为



            Notification notification = builder.build();
            // Assignment replaces every flag the builder set, leaving only FLAG_SHOW_LIGHTS.
            notification.flags = Notification.FLAG_SHOW_LIGHTS;

            notificationManager.notify(200, notification); //立即触发这条通知
        }
    }

    public void showActivityNotify(final Context context, final LotteryInfo lotteryInfo)
    {
        //功能不可用，返回
        if (!isActionEnable(context))
        {
            return ;
        }

        try {
            String curIMSI = TelephonyUtils.getInstance(context).getSubscriberId();

            // Unlike showConfigNotify, this ignores the no-remind setting. Only the notify channel
            // decides.
            if (!TextUtils.isEmpty(curIMSI) && NetworkUtils.isSimAvailable(context)) //本期内存在SIM卡
            {
                boolean isChannelEnable = AutoFillConfigStore.getInstance().getConfig(context).isNotifyEnabled();

                if (isChannelEnable)
                {
                    AutoFillManager.getInstance().requestLoginRecord(context, new AutoFillManager.LoginRecordCallback()
                    {
                        @Override
                        public void onAutoFillInfoReceived(AutoFillManager.LoginData data)
                        {
                            AutoFillHelper.buildNotificationActivity(context, data, lotteryInfo);
                        }

                        @Override
                        public void onAutoFillInfoReceiveFailed(int errorCode, String errorMsg)
                        {
                            if (debug)
                            {
                                Logger.debug("Result:" + errorCode + ",msg:" + errorMsg);
                            }
                        }
                    });
                }
            }
        }catch (SecurityException e){}
    }

    final void showActivityButtonNotify(Context context, LotteryInfo lotteryInfo)
    {
        boolean shouldNotify = AutoFillSettingsHelper.getInstance().shouldShowMessageReminder(context);

        // When no reminder is due, the current id-200 notification and its host mark are cleared.
        // The lottery notification is still posted afterwards under the same id.
        if (!shouldNotify)
        {
            clearConfigNotify(context);
        }

        String notifyTitle = lotteryInfo.getTitle();
        String notifyMessage = lotteryInfo.getContent();
        String notifyUrl = lotteryInfo.getUrl();

        int notifyLargeIconResId = SdkUtils.getResourceId(context, "automailsdk_notify_icon", SdkUtils.ResourceType.Drawable);
        int notifyExtraIconResId = SdkUtils.getResourceId(context, "automailsdk_notify_config", SdkUtils.ResourceType.Drawable);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Intent intent = LotteryActivity.getIntent(context);
        // The lottery URL reaches LotteryActivity through the "URL" extra. Title and content come
        // straight from lotteryInfo, not from resources.
        intent.putExtra("URL", notifyUrl);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setLargeIcon(BitmapFactoryInstrumentation.decodeResource(context.getResources(), notifyLargeIconResId))
                .setContentTitle(notifyTitle)
                .setContentText(notifyMessage)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setTicker(notifyTitle)
                .setPriority(Notification.PRIORITY_DEFAULT) //设置优先级
                .setSmallIcon(notifyLargeIconResId)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notifyMessage))
                .addAction(notifyExtraIconResId, notifyTitle, contentIntent)
                .setDeleteIntent(PendingIntent.getBroadcast(context, 2,

                        new Intent(context, NativeMailActivationReceiver.class).
                                setAction("auto_fill.intent.action.NOTIFICATION_CLEAR"),0));

        Notification notification = builder.build();

        // As in createButtonNotify, this overwrites the builder's flags rather than adding to
        // them.
        notification.flags = Notification.FLAG_SHOW_LIGHTS;

        notificationManager.notify(200, notification);
    }


    //负责SDK的拉取消息的具体实现，在内部完成
    public void pullMessage(final Context context, final MsgCallback callback)
    {
        PushManager.getInstance().fetchMessages(context, callback);
    }

    public void pullActivityMessage(final Context context, final MsgCallback callback, final boolean isActivity)
    {
        PushManager.getInstance().fetchActivityMessages(context, callback, isActivity);
    }

    public void bindPNSUid(final Context context, final String uid)
    {
        AutoFillManager.getInstance().requestTwoPassword(context, uid);
    }


    //处理PUSH消息，并且触发显示气泡或者menu图标
    public boolean handleMessage(Context context, String message)
    {

        JSONObject object = null;
        JSONArray array = null;
        // Both parse steps share one catch. Invalid JSON at either level leaves array null, and
        // the method returns false.
        try
        {
            object = JSONObjectInstrumentation.init(message);
            String config = object.optString("config");

            if (!TextUtils.isEmpty(config))
            {
                // "config" is read with optString, so either a nested array or a string holding
                // one is accepted. For example, {"config":[{"a":1}]} gives an array of length 1.
                array = JSONArrayInstrumentation.init(config);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        // false means there is nothing to dispatch: the message is unparsable, "config" is missing
        // or empty, or the array has no elements.
        if (object == null || array == null || array.length() == 0)
        {
            return false;
        }

        for (int i = 0; i < array.length(); i++)
        {
            JSONObject msgObject = array.optJSONObject(i);
            Logger.debug("msgObject = " + (msgObject instanceof JSONObject ? JSONObjectInstrumentation.toString(msgObject)
                    : String.valueOf(array.opt(i))));
            // Elements that are not objects, and those the parser rejects, give null and are
            // skipped. The method still returns true once the array was non-empty.
            PushMessage pushMessage = PushMessageParser.getInstance().parse(msgObject);
            if (pushMessage != null)
            {
                PushManager.getInstance().handlePushMessage(context, pushMessage);
            }
        }
        // true reports that a non-empty config array was found, not that any message was handled.
        return true;
    }

    /**
     * 清除本地保存的关于自动填充的信息
     * @param context
     */
    public void clearLocalSaveInfo(Context context)
    {
        // Clearing credentials also resets no-remind to false, so the next qualifying event can
        // show the dialog again.
        AutoFillSettingsHelper.getInstance().savePhoneAndPassword(context, "", "", "");
        AutoFillSettingsHelper.getInstance().setNoRemind(context, false);//不影响下次弹窗
    }

    //检测PE客户端的服务是否存在，存在则返回拉起该服务的Intent，否则返回null
    private Intent getPEMailClientIntent(Context context)
    {
        // Targets one named service component. resolveService returns null when that package or
        // service is not installed, and this method then returns null.
        ComponentName componentName = new ComponentName("cn.cj.pe", "cn.cj.pe.service.AutoLoginService");

        Intent intent = new Intent();
        // 构造要检索的服务的ComponentName
        intent.setComponent(componentName);

        // 根据给定的intent解析服务
        ResolveInfo resolveinfo = context.getPackageManager()
            .resolveService(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (resolveinfo != null)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Logger.debug("NativeMailActivationSDK", "存在PE客户端，后台静默拉起");

            return intent;
        }
        else
        {
            return null;
        }
    }

    // 封装默认intent
    private PendingIntent getDefaultIntent(int flags, Context context)
    {
        // Builds an empty activity intent under request code 1 with the caller's flags.
        return PendingIntent.getActivity(context, 1, new Intent(), flags);
    }

}
