/*
 * Robolectric tests of AutoFillInfoManager's host record, which settles which host app's auto-fill
 * service owns the shared record. They also cover AutoFillSettingsHelper's reminder marks, pull
 * bookkeeping and counters. setUp initialises the preference manager with the AutoMailSDK folder
 * before each test.
 */
package cn.evledex.automail.autofill2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.view.accessibility.AccessibilityManager;

import cn.evledex.automail.customsharepreference.CustomSharePreferencesManager;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AutoFillStoresTest {
    final AutoFillInfoManager info = AutoFillInfoManager.getInstance();
    final AutoFillSettingsHelper settings = AutoFillSettingsHelper.getInstance();
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CustomSharePreferencesManager.getInstance().init(app, "AutoMailSDK");
    }

    /** The auto-fill accessibility service is enabled inside host app packageName. */
    private void serviceEnabledIn(String packageName) {
        // Builds an enabled accessibility service list that holds only AutoFillService in the
        // given package. The resolve info is set by reflection so that the service's package and
        // class can be read from it.
        ServiceInfo service = new ServiceInfo();
        service.packageName = packageName;
        service.name = "cn.evledex.automail.service.AutoFillService";
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = service;
        AccessibilityServiceInfo a11y = new AccessibilityServiceInfo();
        ReflectionHelpers.setField(a11y, "mResolveInfo", resolve);
        shadowOf(app.getSystemService(AccessibilityManager.class))
                .setEnabledAccessibilityServiceList(Collections.singletonList(a11y));
    }

    @Test
    public void hostRecordIsSharedThroughTheFolderThatInitNames() {
        // Host a at version 3 is recorded, and the record is written to automail.properties under
        // the external-storage folder that init named.
        assertTrue(info.enableServiceForPackage(app, "host.a", 3));
        info.setAutoFillEnabled(app, true);

        File shared = new File(android.os.Environment.getExternalStorageDirectory(), "AutoMailSDK/automail.properties");
        assertTrue(shared.exists());
        serviceEnabledIn("host.a");
        // With host a's service enabled, an older version of another host is refused and the same
        // host is accepted again. A newer host returns false, yet takes the record.
        assertFalse("an older host does not take over", info.enableServiceForPackage(app, "host.b", 2));
        assertTrue(info.enableServiceForPackage(app, "host.a", 3));
        assertFalse("a newer host takes the record, enabled next time", info.enableServiceForPackage(app, "host.b", 4));
        assertTrue(info.isAutoFillEnabled(app));
    }

    @Test
    public void recordWithoutItsServiceIsDropped() {
        // Host a is recorded but its service is not enabled, so host b at version 1 is accepted as
        // if there were no record. Clearing b's data is then expected to turn notify off.
        info.addOrUpdatePackage(app, "host.a", 3);
        serviceEnabledIn("host.other");

        assertTrue("no live record: this host is recorded", info.enableServiceForPackage(app, "host.b", 1));
        info.clearPackageData(app, "host.b");
        assertFalse(info.isNotifyEnabled(app));
    }

    @Test
    public void clearingTheRecordedHostFreesTheRecord() {
        serviceEnabledIn("host.a");
        assertTrue(info.enableServiceForPackage(app, "host.a", 3));
        // Clearing the recorded host's own data frees the record for any version.
        info.clearPackageData(app, "host.a");
        assertTrue("no host recorded: even a lower version is recorded", info.enableServiceForPackage(app, "host.b", 1));
    }

    @Test
    public void messageReminderOncePerBootUntilTheMarkIsCleared() {
        // Starts with no mark. The first reminder check is expected to allow the reminder and
        // store this package as the notifying host, and the first clear to remove the mark and
        // report true.
        settings.clearMessageHostMark(app);
        assertTrue(settings.shouldShowMessageReminder(app));
        assertEquals(app.getPackageName(), settings.getSettings(app).getShowNotifyName());
        assertTrue(settings.clearMessageHostMark(app));
        assertFalse("nothing left to clear", settings.clearMessageHostMark(app));
        assertFalse(settings.clearConfigDialogHostMark(app));
    }

    @Test
    public void pullBookkeepingAndCounters() {
        assertEquals(1, settings.getPullMsgRate(app));
        // A stored rate of 0 reads back as 1, the default.
        settings.setPullMsgRate(app, 0);
        assertEquals("0 reads as 1", 1, settings.getPullMsgRate(app));
        long before = System.currentTimeMillis();
        settings.savePullMsgLastId(app, "m9");
        assertEquals("m9", settings.getPullMsgLastId(app));
        assertTrue(settings.getPullMsgLastTime(app) >= before);
        // increaseOperationNum returns the new count, one above the value read before.
        long n = settings.getOperationNum(app);
        assertEquals(n + 1, settings.increaseOperationNum(app));
    }
}
