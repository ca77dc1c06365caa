/*
 * Robolectric tests of NativeMailActivationSDK's public calls against AutoFillBackend, which holds
 * config, login records, accounts, messages and bound uids, and records each request by name.
 * Every test starts from device(): it sets the shadow telephony values, installs the cn.cj.pe
 * package and resets the backend, so no test sees another's backend data. Asynchronous results are
 * awaited with Wait.until, and configured() saves the backend config locally for tests that need
 * it before the call.
 */
package cn.evledex.automail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.evledex.automail.autofill2.AutoFillConfigStore;
import cn.evledex.automail.autofill2.AutoFillSettingsHelper;
import cn.evledex.automail.customsharepreference.CustomSharePreferencesManager;
import cn.evledex.automail.lottery.model.LotteryInfo;
import cn.evledex.automail.lottery.ui.LotteryActivity;
import cn.evledex.automail.push.interfaces.MsgCallback;
import cn.evledex.automail.push.model.PushMessage;
import cn.evledex.automail.ui.activity.NativeMailActivationGuide;
import cn.evledex.automail.ui.activity.TransparentActivity;
import cn.evledex.automail.utils.TelephonyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.AutoFillBackend;
import standin.StandIn;
import standin.StandInRule;
import standin.Wait;

@RunWith(RobolectricTestRunner.class)
public class NativeMailActivationSDKTest {
    /**
     * The IMSI every test device reports; a test simulates a card change by saving a different
     * one.
     */
    static final String IMSI = "460001234567890";
    public static final String PHONE = "13800138000";
    /**
     * A login-record time of 1000 ms after the epoch. Tests that expect a notification or dialog
     * pair it with the device's number, while the test expecting nothing uses the current time
     * instead.
     */
    static final long LONG_AGO = 1000L;

    final NativeMailActivationSDK sdk = NativeMailActivationSDK.getInstance();
    final AutoFillSettingsHelper settings = AutoFillSettingsHelper.getInstance();
    Application app;

    /**
     * The class rule runs the backend for the whole class;
     * initWithTheBackendDownKeepsTheStoredConfig stops it and restarts it in a finally block.
     */
    @ClassRule
    public static final StandInRule STAND_IN = new StandInRule();

    /** A China Mobile SIM with a phone number, the mail client installed, every channel on. */
    public static Application device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Cleared so the next TelephonyUtils use builds a fresh instance that sees this test's SIM
        // values rather than an earlier test's.
        ReflectionHelpers.setStaticField(TelephonyUtils.class, "instance", null);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSubscriberId(IMSI);
        shadowOf(tm).setSimOperator("46000");
        shadowOf(tm).setLine1Number(PHONE);
        PackageInfo mail = new PackageInfo();
        mail.packageName = "cn.cj.pe";
        // actionNeedsTheMailAppAndAChinaMobileSim removes this package again and then expects
        // isActionEnable to return false.
        shadowOf(app.getPackageManager()).installPackage(mail);
        // The SDK's preference manager gets the folder name AutoMailSDK before any SDK call.
        CustomSharePreferencesManager.getInstance().init(app, "AutoMailSDK");
        AutoFillBackend.reset();
        // Every channel flag is on and the password key is key-1, the key that tests later expect
        // to find saved locally.
        AutoFillBackend.config = new JSONObject()
                .put("powerOn", true).put("changeCard", true).put("notify", true).put("passwordKey", "key-1");
        return app;
    }

    @Before
    public void setUp() throws Exception {
        app = device();
    }

    /**
     * Stores the backend config locally, as if init had already fetched it, so the test need not
     * wait for a config request.
     */
    private void configured() {
        AutoFillConfigStore.getInstance().saveConfig(app, AutoFillBackend.config.toString());
    }

    /**
     * SDK notifications are looked up by id 200 in the shadow NotificationManager; null means none
     * is showing.
     */
    private Notification notification200() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(200);
    }

    @Test
    public void initWithNewImsiWipesSavedAccountAndStoresConfig() {
        // A different saved IMSI plus a saved account make a card change before init.
        settings.setImsi(app, "460009999999999");
        settings.savePhoneAndPassword(app, "13900000000", "enc", "k");

        sdk.init(app);

        // init stores the current IMSI and clears the saved phone number. The config arrives in
        // the background, so the test waits for a flag before reading the key.
        assertEquals(IMSI, settings.getImsi(app));
        assertEquals("", settings.getPhoneNumber(app));
        Wait.until(() -> AutoFillConfigStore.getInstance().getConfig(app).isChangeCardEnabled());
        assertEquals("key-1", AutoFillConfigStore.getInstance().getConfig(app).getPasswordKey());
    }

    @Test
    public void initWithTheBackendDownKeepsTheStoredConfig() throws Exception {
        // The first init fills the stored config, and the wait makes sure it is saved before the
        // backend stops.
        sdk.init(app);
        Wait.until(() -> AutoFillConfigStore.getInstance().getConfig(app).isNotifyEnabled());
        // With the backend stopped, the second init's config request fails and is logged under
        // AutoMailSDK.
        StandIn.stop();
        try {
            sdk.init(app);
            Wait.until(() -> ShadowLog.getLogsForTag("AutoMailSDK").stream().anyMatch(l -> l.msg.startsWith("request config failed")));
        } finally {
            StandIn.start();
        }
        // An old login record lets showConfigNotify post its notification, showing the kept config
        // still drives it.
        AutoFillBackend.LOGIN_RECORDS.put(PHONE, LONG_AGO);

        sdk.showConfigNotify(app);
        Wait.until(() -> notification200() != null);
        AutoFillConfigStore.Config config = AutoFillConfigStore.getInstance().getConfig(app);
        assertEquals("key-1", config.getPasswordKey());
        assertTrue(config.isPowerOnEnabled() && config.isChangeCardEnabled());
    }

    @Test
    public void legacyPathTransparentActivityDoesInitAndFinishes() {
        // setup runs onCreate through onResume; the activity is expected to finish and to have run
        // init along the way.
        TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(IMSI, settings.getImsi(app));
        Wait.until(() -> AutoFillConfigStore.getInstance().getConfig(app).isPowerOnEnabled());
    }

    @Test
    public void changeCardShowsDialogAndNoRemindStopsIt() {
        // The stored IMSI differs from the device's and the last login is old, so the change-card
        // dialog is expected.
        configured();
        AutoFillBackend.LOGIN_RECORDS.put(PHONE, LONG_AGO);
        settings.setImsi(app, "460009999999999");

        sdk.showConfigDialogChangeCard(app);
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Wait.until(() -> settings.isNoRemind(app));

        // A second card change after no-remind: the test expects the IMSI to be updated, no
        // dialog, and no loginRecord request beyond the first round's one.
        ShadowAlertDialog.reset();
        settings.setImsi(app, "460009999999999");
        sdk.showConfigDialogChangeCard(app);
        assertEquals(IMSI, settings.getImsi(app));
        assertEquals(1, AutoFillBackend.requests("loginRecord").size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void powerOnWithSameCardAndRecentLoginShowsNothing() {
        configured();
        // Same card and a login record at the current time: one login-record check and no dialog
        // are expected.
        settings.setImsi(app, IMSI);
        AutoFillBackend.LOGIN_RECORDS.put(PHONE, System.currentTimeMillis());

        sdk.showConfigDialogPowerOn(app);

        Wait.until(() -> AutoFillBackend.requests("loginRecord").size() == 1);
        Wait.until(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void configNotifyOpensGuideAndItsDismissalClearsTheMark() throws Exception {
        configured();
        AutoFillBackend.LOGIN_RECORDS.put(PHONE, LONG_AGO);

        // Tapping is expected to open NativeMailActivationGuide, and showing the notification
        // marks this package as the notifying host.
        sdk.showConfigNotify(app);
        Wait.until(() -> notification200() != null);
        Notification n = notification200();
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NativeMailActivationGuide.class.getName(), tap.getComponent().getClassName());
        assertEquals(app.getPackageName(), settings.getSettings(app).getShowNotifyName());

        // Sending the delete intent, as dismissing the notification would, is expected to cancel
        // it and clear the host mark.
        n.deleteIntent.send();
        Wait.until(() -> notification200() == null);
        assertEquals("", settings.getSettings(app).getShowNotifyName());
    }

    @Test
    public void activityNotifyOpensLotteryWithItsUrl() {
        configured();
        AutoFillBackend.LOGIN_RECORDS.put(PHONE, LONG_AGO);

        // The third LotteryInfo value is the url expected in the tap intent's URL extra and as the
        // WebView's loaded page.
        sdk.showActivityNotify(app, new LotteryInfo("抽奖", "来抽奖", "http://lottery.example/a"));
        Wait.until(() -> notification200() != null);

        Intent tap = shadowOf(notification200().contentIntent).getSavedIntent();
        assertEquals(LotteryActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("http://lottery.example/a", tap.getStringExtra("URL"));
        // The activity is built from the tap intent; its content's first child must be the
        // WebView.
        LotteryActivity lottery = Robolectric.buildActivity(LotteryActivity.class, tap).setup().get();
        ViewGroup content = lottery.findViewById(android.R.id.content);
        assertEquals("http://lottery.example/a", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    /**
     * MsgCallback that keeps each delivered list in order, plus the last failure as code and
     * message text.
     */
    static class Collected implements MsgCallback {
        final List<List<PushMessage>> received = new ArrayList<>();
        String failed;

        @Override
        public void onMsgReceived(List<PushMessage> messages) {
            received.add(messages);
        }

        @Override
        public void onMsgFailed(int errorCode, String errorMsg) {
            failed = errorCode + " " + errorMsg;
        }
    }

    @Test
    public void pullMessageGetsNewMessagesAtMostOncePerRate() throws Exception {
        // One config and one activity message; pullMessage is expected to deliver m1 first and
        // save m1 as the last pulled id.
        AutoFillBackend.MESSAGES.add(new JSONObject().put("id", "m1").put("type", "config").put("title", "t1"));
        AutoFillBackend.MESSAGES.add(new JSONObject().put("id", "m2").put("type", "activity").put("url", "http://x.example"));
        Collected collected = new Collected();

        sdk.pullMessage(app, collected);
        Wait.until(() -> collected.received.size() == 1);
        assertEquals("m1", collected.received.get(0).get(0).getId());
        assertEquals("m1", settings.getPullMsgLastId(app));

        // Called right after the first pull, the activity pull is expected to deliver an empty
        // list at once, with no wait and no second messages request.
        sdk.pullActivityMessage(app, collected, true);
        assertEquals("too early: empty and no request", 0, collected.received.get(1).size());
        assertEquals(1, AutoFillBackend.requests("messages").size());
    }

    @Test
    public void pullActivityMessageAfterTheRateGetsActivityMessages() throws Exception {
        // With no earlier pull in this test, the activity pull is expected to request the messages
        // and deliver the activity message with its url.
        AutoFillBackend.MESSAGES.add(new JSONObject().put("id", "m2").put("type", "activity").put("url", "http://x.example"));
        Collected collected = new Collected();

        sdk.pullActivityMessage(app, collected, true);
        Wait.until(() -> collected.received.size() == 1);
        assertEquals("http://x.example", collected.received.get(0).get(0).getUrl());
    }

    @Test
    public void handleMessageHandsEachParsedConfigMessageOn() {
        configured();
        AutoFillBackend.LOGIN_RECORDS.put(PHONE, LONG_AGO);

        // An empty object and non-JSON text return false; the third payload holds a plain string,
        // an entry without an id and a config entry with id 1.
        assertFalse(sdk.handleMessage(app, "{}"));
        assertFalse(sdk.handleMessage(app, "not json"));
        assertTrue(sdk.handleMessage(app, "{\"config\":[\"text\",{\"title\":\"no id\"},{\"id\":\"1\",\"type\":\"config\"}]}"));

        Wait.until(() -> notification200() != null);
        assertEquals(1, AutoFillBackend.requests("loginRecord").size());
    }

    @Test
    public void bindPNSUidBindsTheUidAndSavesTheAccount() throws Exception {
        configured();
        // The backend holds an encrypted password for the device's number. bindPNSUid is expected
        // to bind uid-7 to that number and to save the phone, the password and the config's key
        // locally.
        AutoFillBackend.ACCOUNTS.put(PHONE, new JSONObject().put("password", "encrypted-pw"));

        sdk.bindPNSUid(app, "uid-7");

        Wait.until(() -> PHONE.equals(settings.getPhoneNumber(app)));
        assertEquals("uid-7", AutoFillBackend.BOUND_UIDS.get(PHONE));
        assertEquals("encrypted-pw", settings.getEncryptedPassword(app));
        assertEquals("key-1", settings.getPasswordKey(app));
    }

    @Test
    public void clearLocalSaveInfoForgetsAccountAndNoRemind() {
        settings.savePhoneAndPassword(app, PHONE, "enc", "k");
        settings.setNoRemind(app, true);

        sdk.clearLocalSaveInfo(app);

        assertEquals("", settings.getPhoneNumber(app));
        assertFalse(settings.isNoRemind(app));
    }

    @Test
    public void actionNeedsTheMailAppAndAChinaMobileSim() {
        // Enabled with cn.cj.pe installed and operator 46000; setting the operator to 46001, or
        // removing the package, each disables it.
        assertTrue(sdk.isActionEnable(app));
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46001");
        assertFalse(sdk.isActionEnable(app));
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46000");
        shadowOf(app.getPackageManager()).removePackage("cn.cj.pe");
        assertFalse(sdk.isActionEnable(app));
    }
}
