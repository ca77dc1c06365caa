/*
 * Robolectric tests of the flow from the guide to PrepareActivity. After the SMS permission
 * result, the account is fetched from the backend; then the float window service starts and the
 * mail app is launched, or the user is sent to the overlay settings. setUp reuses
 * NativeMailActivationSDKTest.device(), saves the config and puts an encrypted password on the
 * backend for the device number. It also enables auto-fill and registers a launcher activity for
 * cn.cj.pe so that its launch intent resolves.
 */
package cn.evledex.automail.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evledex.automail.NativeMailActivationSDKTest;
import cn.evledex.automail.autofill2.AutoFillConfigStore;
import cn.evledex.automail.autofill2.AutoFillInfoManager;
import cn.evledex.automail.autofill2.AutoFillSettingsHelper;
import cn.evledex.automail.ui.floatingwindow.FloatWindowService;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.AutoFillBackend;
import standin.StandInRule;
import standin.Wait;

@RunWith(RobolectricTestRunner.class)
public class PrepareActivityTest {
    static final String PHONE = NativeMailActivationSDKTest.PHONE;
    Application app;

    @ClassRule
    public static final StandInRule STAND_IN = new StandInRule();

    @Before
    public void setUp() throws Exception {
        app = NativeMailActivationSDKTest.device();
        AutoFillConfigStore.getInstance().saveConfig(app, AutoFillBackend.config.toString());
        AutoFillBackend.ACCOUNTS.put(PHONE, new JSONObject().put("password", "encrypted-pw"));
        AutoFillInfoManager.getInstance().setAutoFillEnabled(app, true);
        ComponentName mailMain = new ComponentName("cn.cj.pe", "cn.cj.pe.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailMain);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailMain, launcher);
    }

    /** The SMS permission is granted with no account saved: the upload starts 500 ms later. */
    private PrepareActivity uploadAfterSmsPermission() {
        // Built without setup, so only the permission result drives the flow: request code 1002
        // with READ_SMS granted, then the main looper moves 500 ms and the test waits for the
        // saved phone number.
        PrepareActivity activity = Robolectric.buildActivity(PrepareActivity.class).get();
        activity.onRequestPermissionsResult(1002, new String[]{"android.permission.READ_SMS"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Wait.until(() -> PHONE.equals(AutoFillSettingsHelper.getInstance().getPhoneNumber(app)));
        return activity;
    }

    @Test
    public void guideButtonOpensPrepareActivity() throws Exception {
        NativeMailActivationGuide guide = Robolectric.buildActivity(NativeMailActivationGuide.class).setup().get();
        // The guide's layout is the content view's first child, and its second child is the button
        // expected to start PrepareActivity.
        ViewGroup layout = (ViewGroup) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);

        layout.getChildAt(1).performClick();

        assertEquals(PrepareActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uploadSavesTheAccountThenFloatWindowThenMailApp() {
        ShadowSettings.setCanDrawOverlays(true);

        PrepareActivity activity = uploadAfterSmsPermission();

        // The backend's password is saved, then FloatWindowService is started with the mail
        // package as an extra.
        assertEquals("encrypted-pw", AutoFillSettingsHelper.getInstance().getEncryptedPassword(app));
        Wait.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), service.getComponent().getClassName());
        assertEquals("cn.cj.pe", service.getStringExtra(FloatWindowService.EXTRA_MAIL_PACKAGE));

        // A further 1000 ms on the main looper is expected to launch cn.cj.pe, finish the activity
        // and turn notify on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("cn.cj.pe", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(activity.isFinishing());
        assertTrue(AutoFillInfoManager.getInstance().isNotifyEnabled(app));
    }

    @Test
    public void withoutOverlayPermissionTheUserIsAskedAndSentToSettings() {
        // Overlay drawing is refused, so the dialog's positive button is expected to open the
        // overlay-permission settings for this package, and no service is started.
        ShadowSettings.setCanDrawOverlays(false);

        PrepareActivity activity = uploadAfterSmsPermission();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertEquals(null, shadowOf(app).peekNextStartedService());
    }

    @Test
    public void floatWindowWaitsForASavedAccountAndTheOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(true);
        PrepareActivity activity = Robolectric.buildActivity(PrepareActivity.class).get();
        // onResume with no saved account must not start the service. The later permission result,
        // with an account saved but overlays refused, shows the dialog instead.
        activity.onResume();
        assertEquals("no account yet: the upload comes first", null, shadowOf(app).peekNextStartedService());

        ShadowSettings.setCanDrawOverlays(false);
        AutoFillSettingsHelper.getInstance().savePhoneAndPassword(app, PHONE, "enc", "k");
        activity.onRequestPermissionsResult(1002, new String[]{"android.permission.READ_SMS"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(null, shadowOf(app).peekNextStartedService());
    }

    @Test
    public void floatWindowShowsTheSavedAccount() {
        AutoFillSettingsHelper.getInstance().savePhoneAndPassword(app, PHONE, "enc", "k");
        // With an account saved, the service is created directly: onStartCommand adds a TextView
        // showing the phone number to the window manager, and onDestroy removes it.
        FloatWindowService service = Robolectric.buildService(FloatWindowService.class).create().get();

        service.onStartCommand(new Intent(), 0, 1);

        ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        assertEquals(PHONE, ((TextView) wm.getViews().get(0)).getText().toString());
        service.onDestroy();
        assertTrue(wm.getViews().isEmpty());
    }
}
