package cn.evledex.maillauncher.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import cn.evledex.fmk.appupdate.DownloadCallback;
import cn.evledex.maillauncher.activity.FoldersManageActivity;
import cn.evledex.maillauncher.data.AppUpdateHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AppUpdateBackend;
import standin.StandInRule;
import standin.Wait;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogHelperTest {
    @ClassRule
    public static final StandInRule STAND_IN = new StandInRule();

    static final byte[] APK = "the new package".getBytes();
    final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        AppUpdateBackend.reset();
        AppUpdateHelper.clearConfig();
    }

    private void check() {
        // Cleared before each check, so the wait below ends on this check's own callback.
        heard.clear();
        AppUpdateHelper.checkUpdate(RuntimeEnvironment.getApplication(), new AppUpdateHelper.UpdateCallback() {
            public void update() {
                heard.add("update " + AppUpdateHelper.getNeedUpdate() + " " + AppUpdateHelper.getVersion());
            }

            public void fail() {
                heard.add("fail");
            }
        });
        Wait.until(() -> !heard.isEmpty());
    }

    @Test
    public void checkFindsOnlyANewerRelease() throws Exception {
        AppUpdateBackend.release("mail139.launcher", 2, "2.0", false, "修复", APK);
        check();
        // A release with version code 2 is expected to give need-update 1, its version name, and a
        // download URL built from the package name and the code.
        assertEquals("[update 1 2.0]", heard.toString());
        assertEquals("https://app.example/download/mail139.launcher/2.apk", AppUpdateHelper.getUrl());

        AppUpdateBackend.release("mail139.launcher", 1, "1.0", false, "", APK);
        check();
        // A release with code 1 is not taken as newer: need-update is -1 and the version is empty.
        assertEquals("[update -1 ]", heard.toString());
    }

    @Test
    public void forcedUpdateCannotBeCancelledAndDownloadsThePackage() throws Exception {
        AppUpdateBackend.release("mail139.launcher", 2, "2.0", true, "修复", APK);
        check();
        Activity activity = Robolectric.buildActivity(FoldersManageActivity.class).setup().get();
        UpdateDialogHelper helper = UpdateDialogHelper.create(activity);

        helper.showUpdateDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A forced release makes the dialog non-cancelable, and its message says so.
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("强制更新"));
        // The positive button starts the download.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The download is expected both to start an install activity and to show the done text,
        // with the progress dialog still up at 100.
        Wait.until(() -> "已下载完成！".equals(helper.versionText.getText().toString()));
        assertTrue(helper.progressDialog.isShowing());
        assertEquals(100, helper.progressBar.getProgress());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent points at a file on disk whose bytes must equal the served package.
        assertEquals("the new package", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
        // Need-update falls back to -1 once the download has completed.
        assertEquals(-1, AppUpdateHelper.getNeedUpdate());
    }

    @Test
    public void retryAfterAFailedDownloadFetchesTheReleaseAgain() throws Exception {
        AppUpdateBackend.release("mail139.launcher", 2, "2.0", true, "修复", APK);
        check();
        // Removing the release after the check makes the first download fail with the timeout
        // text.
        AppUpdateBackend.reset();
        Activity activity = Robolectric.buildActivity(FoldersManageActivity.class).setup().get();
        UpdateDialogHelper helper = UpdateDialogHelper.create(activity);
        helper.showUpdateDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(() -> "下载超时，请重试！".equals(helper.versionText.getText().toString()));

        AppUpdateBackend.release("mail139.launcher", 2, "2.0", true, "修复", APK);
        // okButton is expected to retry the download, which now finds the release again.
        helper.okButton.performClick();

        Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void downloadReportsRisingPercentagesBeforeItIsDone() throws Exception {
        // 256 KiB of zeros gives the download enough bytes to report several progress steps.
        AppUpdateBackend.release("mail139.launcher", 2, "2.0", false, "", new byte[256 * 1024]);
        check();
        List<Integer> states = new ArrayList<>();
        List<Integer> percents = new ArrayList<>();
        AppUpdateHelper.showUpdateNotification(RuntimeEnvironment.getApplication(), AppUpdateHelper.getUrl(),
                AppUpdateHelper.getVersion(), new DownloadCallback() {
                    // synchronized because progress may be reported from a thread other than the
                    // test thread.
                    public synchronized void onProgress(int state, int progress) {
                        states.add(state);
                        percents.add(progress);
                    }
                });

        Wait.until(() -> states.contains(2));
        int last = states.size() - 1;
        // The last report must be state 2 with 100, and every earlier one must be state 0.
        assertEquals(Arrays.asList(2, 100), Arrays.asList(states.get(last), percents.get(last)));
        assertEquals(Collections.nCopies(last, 0), states.subList(0, last));
        assertTrue(percents.stream().anyMatch(p -> p > 0 && p < 100));
        for (int i = 1; i < last; i++) {
            // Between the first and last report the percentages must strictly rise, and at least
            // one of them lies strictly between 0 and 100.
            assertTrue(percents.toString(), percents.get(i) > percents.get(i - 1));
        }
    }
}
