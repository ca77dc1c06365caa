/*
 * A full-screen progress screen that gets the device ready for mail auto-filling. It checks the
 * phone and SMS runtime permissions. Then it either fetches a mail account for the current SIM
 * when none is stored, or goes straight to the floating window. onCreate,
 * onRequestPermissionsResult, onResume and the retry button all lead into startUpload (network
 * check, then a delayed RequestAccountTask) or tryStartFloatWindow (network check,
 * FloatWindowService, then a delayed OpenMailAppTask that finishes the screen). The static nested
 * classes carry the activity through the handler, the account callback and the UI-thread hop.
 * uploadFlag is written to the notify setting on finish, and floatWindowShown stops the window
 * from starting twice.
 */
package cn.evledex.automail.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evledex.automail.autofill.AutoFillManager;
import cn.evledex.automail.autofill2.AutoFillInfoManager;
import cn.evledex.automail.autofill2.AutoFillSettingsHelper;
import cn.evledex.automail.log.Logger;
import cn.evledex.automail.ui.floatingwindow.FloatWindowService;
import cn.evledex.automail.utils.GrantPermissionUtil;
import cn.evledex.automail.utils.MailAppUtil;
import cn.evledex.automail.utils.NetworkUtils;
import cn.evledex.automail.utils.OverlayPermissionUtil;
import cn.evledex.automail.utils.PreferenceUtils;
import cn.evledex.automail.utils.RomUtil;
import cn.evledex.automail.utils.SdkUtils;
import cn.evledex.automail.utils.SdkVersionUtil;
import cn.evledex.automail.utils.TelephonyUtils;

import com.richapm.agent.android.instrumentation.EventTrace;

import java.lang.reflect.Field;

@TargetApi(19)
public class PrepareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log prefix, also read by the nested classes through PrepareActivity.TAG.
     */
    static String TAG = "PrepareActivity";

    /**
     * Views are looked up by resource name in initViews; the icon and the retry and cancel buttons
     * show only in the error state set by showError.
     */
    private ImageView progressImage,warningIcon;
    private TextView infoText,progressNumText,warningInfoText;
    private Button retryButton,cancelButton;
    private RotateAnimation rotateAnimation;

    /**
     * Set to false on a permission denial, a missing network or cancel, and back to true when the
     * flow proceeds; finish copies it into AutoFillInfoManager's notify setting.
     */
    boolean uploadFlag = true;
    /**
     * Filled in onCreate from the permission_tip string. It is the error text after a denied
     * permission and is compared with the info text in onClick.
     */
    private static String permissionTip;
    /**
     * Kept so that onClick can tell the buttons apart, because the ids come from a name lookup at
     * run time rather than from constants.
     */
    private int retryBtnId,cancelBtnId;
    /**
     * Becomes true in tryStartFloatWindow once the network check passes, so onResume does not
     * start the window a second time.
     */
    private boolean floatWindowShown = false;


    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as a service or the application,
     * start this screen.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, PrepareActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log("PrepareActivity onCreate");
        permissionTip = getString(SdkUtils.getResourceId(this, "permission_tip", SdkUtils.ResourceType.String));

        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View decorView = getWindow().getDecorView();
        // The layout flags let the content extend under the system bars, and the hide and
        // immersive flags keep the navigation bar hidden until the user swipes.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //hide navigation bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);

        setContentView(SdkUtils.getResourceId(this, "automailsdk_float_window", SdkUtils.ResourceType.Layout));
        // initViews ends with resetProgressUi, so the spinner is already turning while the
        // permission and network checks below run.
        initViews(this);

        // Only on platforms that grant permissions at run time is a permission prompt possible;
        // the else branch makes the same account and overlay choice without asking.
        if (SdkVersionUtil.isRuntimePermissionSupported()) {//动态申请权限
            //申请读取手机和读取短信的权限
            // With both granted the account check runs; otherwise the else branch asks once for
            // the first one missing.
            if(GrantPermissionUtil.hasPhoneAndSmsPermission(this)){
                if (AutoFillManager.getInstance().isAccountEmpty(this)) {
                    startUpload(this);
                } else {
                    // The floating window needs overlay permission. Without it the user is asked
                    // first, and OverlayPermissionResult handles the answer.
                    if(GrantPermissionUtil.checkOverlayPermission(getApplicationContext())){
                        tryStartFloatWindow(this);//尝试启动悬浮窗
                    }else{
                        GrantPermissionUtil.showPermissionTip(this, new OverlayPermissionResult(this));
                    }
                }
            }else if(!GrantPermissionUtil.requestPhonePermission(this)){
                GrantPermissionUtil.requestSmsPermission(this);
            }
        } else {
            if (AutoFillManager.getInstance().isAccountEmpty(this)) {
                startUpload(this);
            } else {
                if(GrantPermissionUtil.checkOverlayPermission(getApplicationContext())){
                    tryStartFloatWindow(this);//尝试启动悬浮窗
                }else{
                    GrantPermissionUtil.showPermissionTip(this, new OverlayPermissionResult(this));
                }

            }
        }

    }

    /**
     * Also catches the return from the overlay settings screen. Once permission is granted, the
     * window starts unless it already has, or its account or the phone and SMS permissions are
     * still to come.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(GrantPermissionUtil.checkOverlayPermission(getApplicationContext())){
            // onResume also runs right after onCreate. If onCreate has already started the window,
            // floatWindowShown blocks the second start here.
            if(!floatWindowShown && !AutoFillManager.getInstance().isAccountEmpty(this)
                    && GrantPermissionUtil.hasPhoneAndSmsPermission(this)){
                tryStartFloatWindow(this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Code 1001 answers the phone request and 1002 the SMS request; any other code is ignored.
        switch (requestCode) {
            case 1001://读取手机权限
                // An empty grantResults array, as from an interrupted request, is handled as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The phone permission is granted, so SMS is asked next. A true result means
                    // an answer will arrive as 1002, so this call returns and waits; false carries
                    // on as if both were held.
                    if(!GrantPermissionUtil.requestSmsPermission(this)){
                        uploadFlag = true;
                        if (AutoFillManager.getInstance().isAccountEmpty(this)) {
                            startUpload(this);
                        }else{
                            if(GrantPermissionUtil.checkOverlayPermission(getApplicationContext())){
                                tryStartFloatWindow(this);//尝试启动悬浮窗
                            }else{
                                GrantPermissionUtil.showPermissionTip(this, new OverlayPermissionResult(this));
                            }
                        }
                    }else{
                        return;
                    }
                } else {
                    // After a denial the screen shows permissionTip with the retry and cancel
                    // buttons, and a later finish stores false as the notify setting.
                    uploadFlag = false;
                    showError(permissionTip);
                }
                break;
            case 1002://读取短信权限
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // When SMS is granted, either the stored account leads to the floating window
                    // or an empty account store starts the upload, as in onCreate.
                    uploadFlag = true;
                    if (!AutoFillManager.getInstance().isAccountEmpty(this)){//帐号不为空,申请到短信权限
                        if(GrantPermissionUtil.checkOverlayPermission(getApplicationContext())){
                            tryStartFloatWindow(this);//尝试启动悬浮窗
                        }else{
                            GrantPermissionUtil.showPermissionTip(this, new OverlayPermissionResult(this));
                        }
                    }else{
                        startUpload(this);
                    }
                } else {
                    uploadFlag = false;
                    showError(permissionTip);
                }
                break;
            default:
                break;
        }
    }



    /**
     * Each view is found by resource name through SdkUtils, so a name missing from the layout
     * would leave its field null and the later calls would fail.
     */
    private void initViews(Context context) {
        progressImage = (ImageView) findViewById(SdkUtils.getResourceId(this, "auto_mail_filling_progress", SdkUtils.ResourceType.Id));
        progressNumText = (TextView) findViewById(SdkUtils.getResourceId(this, "auto_mail_filling_progress_num", SdkUtils.ResourceType.Id));
        warningIcon = (ImageView) findViewById(SdkUtils.getResourceId(this, "auto_mail_filling_warning_icon", SdkUtils.ResourceType.Id));
        infoText = (TextView) findViewById(SdkUtils.getResourceId(this, "auto_mail_filling_info", SdkUtils.ResourceType.Id));
        warningInfoText = (TextView) findViewById(SdkUtils.getResourceId(this, "auto_mail_filling_warning_info", SdkUtils.ResourceType.Id));
        retryBtnId = SdkUtils.getResourceId(this, "auto_mail_filling_retry_btn", SdkUtils.ResourceType.Id);
        retryButton = (Button) findViewById(retryBtnId);
        retryButton.setOnClickListener(this);
        cancelBtnId = SdkUtils.getResourceId(this, "auto_mail_filling_cancel_btn", SdkUtils.ResourceType.Id);
        cancelButton = (Button) findViewById(cancelBtnId);
        cancelButton.setOnClickListener(this);

        resetProgressUi();
    }

    @Override
    public void onClick(View v) {
        // Reports the click to EventTrace before it is handled.
        EventTrace.onClickEvent(v);
        int id = v.getId();
        if (id == retryBtnId) {
            resetProgressUi();
            uploadFlag = true;
            // resetProgressUi above has just replaced the info text, so this compares the reset
            // text with permissionTip. A match asks for the permissions again; otherwise the
            // upload restarts.
            if (infoText.getText().toString().trim().equals(permissionTip)) {//重试的时候先判断是否是申请了短信权限
                //申请读取手机和读取短信的权限
                if(!GrantPermissionUtil.requestPhonePermission(this)){
                    GrantPermissionUtil.requestSmsPermission(this);
                }
            } else {
                startUpload(this);
            }
            //重试
            AutoFillManager.getInstance().logEvent(this, 17);
        } else if (id == cancelBtnId) {
            //关闭窗口
            uploadFlag = false;
            // Cancel logs event 18 and closes the screen; finish then stores false as the notify
            // setting.
            AutoFillManager.getInstance().logEvent(this, 18);
            finish();
        }
    }

    /**
     * 检查是否换卡及网络状态，网络可用时延时启动上报
     * @param context
     */
    private void startUpload(final Context context) {
        //获取当前手机IMSI
        String curIMSI = TelephonyUtils.getInstance(PrepareActivity.this).getSubscriberId();

        if (!TextUtils.isEmpty(curIMSI)) {//当前IMSI不为空；这段逻辑用于判断当前手机卡是否对应此前上报的手机号，如果不对应则清除上报过的手机号
            String localIMSI = AutoFillSettingsHelper.getInstance().getImsi(PrepareActivity.this);

            // A stored IMSI that is null or different counts as a SIM change. The first run stores
            // the current IMSI and clears any saved phone number. An empty current IMSI skips this
            // check entirely.
            if(!curIMSI.equals(localIMSI)){
                Logger.log("当期手机卡IMSI跟之前的IMSI不一致，手机换卡！  curIMSI = " + curIMSI +  "  localIMSI = " + localIMSI);

                //重新保存本地IMSI为本次的IMSI
                AutoFillSettingsHelper.getInstance().setImsi(PrepareActivity.this, curIMSI);

                //清空本地保存的已经申请的手机号
                AutoFillSettingsHelper.getInstance().savePhoneAndPassword(PrepareActivity.this, "", "", "");
            }
        }

        // Without a network the screen shows network_tip and the task is never posted. When the
        // KEY_LOTTERY preference is set, KEY_LOTTERY_STATE becomes 2 and the lottery broadcast
        // goes out, the same as in AccountFailedTask.
        if(!NetworkUtils.isNetworkAvailable(context)){
            showError(getString(SdkUtils.getResourceId(this, "network_tip", SdkUtils.ResourceType.String)));
            boolean isLotteryActivity = PreferenceUtils.getInstance().getBoolean(context,"KEY_LOTTERY");
            Logger.log(TAG + "uploadErrInfo() is LotteryActivity is " + isLotteryActivity);
            if(isLotteryActivity){
                PreferenceUtils.getInstance().saveInt(context,"KEY_LOTTERY_STATE",2);
                Intent intent = new Intent();
                intent.setAction("cn.evledex.atuomail.action.LOTTERY");//抽奖状态广播
                context.sendBroadcast(intent);
            }
            uploadFlag = false;
            return;
        }else{
            uploadFlag = true;
        }

        // The upload continues 500 ms later in RequestAccountTask.
        handler.postDelayed(new RequestAccountTask(this, context), 500);

    }



    /**
     * 网络可用且需要时启动悬浮窗，延时后打开邮箱应用并关闭本界面
     * @param context
     */
    final void tryStartFloatWindow(final Context context) {
        // The network is checked again here, because this method is reached directly from
        // onCreate, onResume, the permission results and AccountSavedTask.
        if(!NetworkUtils.isNetworkAvailable(context)){
            showError(getString(SdkUtils.getResourceId(PrepareActivity.this, "network_tip", SdkUtils.ResourceType.String)));
            uploadFlag = false;
            return;
        }else{
            uploadFlag = true;
        }

        // The flag is set before the auto-fill check. If auto-fill is disabled, nothing starts,
        // the spinner keeps turning, and onResume will not try again.
        floatWindowShown = true;

        if(AutoFillInfoManager.getInstance().isAutoFillEnabled(getApplicationContext())){
            // The package returned by MailAppUtil.findMailPackage is handed to the service along
            // with the application context.
            FloatWindowService.start(getApplicationContext(), MailAppUtil.findMailPackage(getApplicationContext()));
            // After 1000 ms OpenMailAppTask opens the mail app or the welcome screen and
            // finishes this activity.
            handler.postDelayed(new OpenMailAppTask(this, context), 1000);
        }
    }



    /**
     * Returns the screen to its busy state: warning hidden, title text, buttons invisible, count
     * at 0. Any earlier rotation is cancelled before a new one is built. It turns about its own
     * center, one turn per 1500 ms, at linear speed, forever.
     */
    private void resetProgressUi() {
        warningIcon.setVisibility(View.GONE);
        infoText.setText(getString(SdkUtils.getResourceId(this, "float_window_title", SdkUtils.ResourceType.String)));
        warningInfoText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
        progressNumText.setText("0");
        if(rotateAnimation != null){
            rotateAnimation.cancel();
        }
        rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1500);
        LinearInterpolator lir = new LinearInterpolator();
        rotateAnimation.setInterpolator(lir);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setStartOffset(0);
        progressImage.startAnimation(rotateAnimation);
    }

    /**
     * A null or empty message shows empty text. The spinner's animation is cancelled and dropped,
     * so finish and the next resetProgressUi have nothing to cancel.
     */
    void showError(String error) {
        warningIcon.setVisibility(View.VISIBLE);
        infoText.setText(TextUtils.isEmpty(error)?"":error);
        warningInfoText.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        progressNumText.setText("0");
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            rotateAnimation = null;
        }
    }

    @Override
    public void finish() {
        // The notify setting is written first, so every way out, including cancel and
        // OpenMailAppTask, stores the current uploadFlag.
        AutoFillInfoManager.getInstance().setNotifyEnabled(getApplicationContext(), uploadFlag);
        super.finish();
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            rotateAnimation = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the answer to the overlay permission prompt shown before the floating window
     * starts.
     */
    static class OverlayPermissionResult implements GrantPermissionUtil.OnConfirmResult {
        final PrepareActivity activity;

        OverlayPermissionResult(PrepareActivity activity) {
            this.activity = activity;
        }

        @Override
        public void confirmResult(boolean confirm) {
            if(confirm){
                if(SdkVersionUtil.isRuntimePermissionSupported()){
                    try {
                        // The intent action is read by reflection from the Settings field of that
                        // name. Any failure is only logged, and the user is left on this screen
                        // with the spinner running.
                        Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                        String value = field.get(null).toString();

                        Intent target = new Intent(value);
                        target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The package: URI points the settings screen at this app's own entry;
                        // returning from it resumes this activity, and onResume checks again.
                        target.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(target);
                    } catch (Exception e) {
                        Logger.log(Log.getStackTraceString(e));
                    }
                }else{
                    // Without runtime permissions the overlay request goes through
                    // OverlayPermissionUtil instead of the settings intent.
                    OverlayPermissionUtil.requestPermission(activity);
                }
            }else{//用户点击了拒绝
                Logger.log("user manually refuse OVERLAY_PERMISSION");
                // Refusing shows overlays_fail_tip with retry and cancel. uploadFlag is left as it
                // was.
                activity.showError(activity.getString(SdkUtils.getResourceId(activity, "overlays_fail_tip", SdkUtils.ResourceType.String)));
            }

        }
    }

    /**
     * Delayed step of startUpload: gets this SIM's mail account from the backend and saves it;
     * AccountResult hears the result.
     */
    static class RequestAccountTask implements Runnable {
        final PrepareActivity activity;
        final Context context;

        RequestAccountTask(PrepareActivity activity, Context context) {
            this.activity = activity;
            this.context = context;
        }

        @Override
        public void run() {
            // The account request is given an AccountResult that holds this task, so its callbacks
            // can reach both the activity and the context.
            AutoFillManager.getInstance().requestAccount(context, new AccountResult(this));
        }
    }

    /**
     * Result of the account request, heard on the request's thread: both outcomes go on on the UI
     * thread, success in AccountSavedTask, failure in AccountFailedTask.
     */
    static class AccountResult implements AutoFillManager.AccountCallback {
        final RequestAccountTask outer;

        AccountResult(RequestAccountTask outer) {
            this.outer = outer;
        }

        @Override
        public void onAccountSaved() {
            outer.activity.runOnUiThread(new AccountSavedTask(this));
        }

        @Override
        public void onAccountFailed(int errorCode, String errorMsg) {
            Logger.log(PrepareActivity.TAG + " upload failed: " + errorCode + " " + errorMsg);
            outer.activity.runOnUiThread(new AccountFailedTask(this));
        }
    }

    /**
     * The account is saved: start the floating window, asking for the overlay permission first when
     * it is missing (OverlayPermissionResult hears the answer).
     */
    static class AccountSavedTask implements Runnable {
        final AccountResult outer;

        AccountSavedTask(AccountResult outer) {
            this.outer = outer;
        }

        @Override
        public void run() {
            PrepareActivity activity = outer.outer.activity;
            if (GrantPermissionUtil.checkOverlayPermission(activity.getApplicationContext())) {
                activity.tryStartFloatWindow(outer.outer.context);
            } else {
                GrantPermissionUtil.showPermissionTip(activity, new OverlayPermissionResult(activity));
            }
        }
    }

    /**
     * Runs on the UI thread after a failed account request. It shows sms_tip with the retry and
     * cancel buttons and does the same lottery state and broadcast as the no-network path in
     * startUpload; uploadFlag is not changed.
     */
    static class AccountFailedTask implements Runnable {
        final AccountResult outer;

        AccountFailedTask(AccountResult outer) {
            this.outer = outer;
        }

        @Override
        public void run() {
            outer.outer.activity.showError(outer.outer.activity.getString(SdkUtils.getResourceId(outer.outer.activity, "sms_tip", SdkUtils.ResourceType.String)));
            boolean isLotteryActivity = PreferenceUtils.getInstance().getBoolean(outer.outer.context,"KEY_LOTTERY");
            Logger.log(PrepareActivity.TAG + "uploadErrInfo() is LotteryActivity is " + isLotteryActivity);
            if(isLotteryActivity){
                PreferenceUtils.getInstance().saveInt(outer.outer.context,"KEY_LOTTERY_STATE",2);
                Intent intent = new Intent();
                intent.setAction("cn.evledex.atuomail.action.LOTTERY");//抽奖状态广播
                outer.outer.context.sendBroadcast(intent);
            }

        }
    }

    /**
     * Posted by tryStartFloatWindow 1000 ms after FloatWindowService starts. It leaves this screen
     * only through finish, so uploadFlag is stored.
     */
    static class OpenMailAppTask implements Runnable {
        final PrepareActivity activity;
        final Context context;

        OpenMailAppTask(PrepareActivity activity, Context context) {
            this.activity = activity;
            this.context = context;
        }

        @Override
        public void run() {
            // On any of the three ROMs that RomUtil checks, the welcome screen opens; on all
            // others, the mail app launches directly.
            if (RomUtil.isFirstSpecialRom() || RomUtil.isSecondSpecialRom() || RomUtil.isThirdSpecialRom()) {
                MailAppUtil.openWelcomeScreen(context);
            } else {
                MailAppUtil.launchMailApp(context);
            }
            activity.finish();
        }
    }
}
