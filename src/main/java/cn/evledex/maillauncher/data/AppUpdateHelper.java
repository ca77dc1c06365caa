/*
 * Holds the last update answer in static fields and runs two background jobs. checkUpdate sends an
 * update request on a new thread; on a SUCCESS result with return code 0, it stores the flag,
 * address, version and change log before calling update. showUpdateNotification downloads a
 * package into the app's external files directory on another thread and mirrors progress in one
 * notification. It starts the package installer when the download counts as saved. Its callback is
 * called from that worker thread, except for the first 0, 0 call, which runs on the caller's
 * thread.
 */
package cn.evledex.maillauncher.data;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import cn.evledex.core.net.Packet;
import cn.evledex.core.net.ReceiveListener;
import cn.evledex.fmk.appupdate.DownloadCallback;
import cn.evledex.framework.http.request.RequestDispatcher;
import cn.evledex.maillauncher.appupdate.AppUpdateRequest;
import cn.evledex.net.post.PostDownloadTask;

import com.richapm.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;

import mail139.launcher.R;

import org.json.JSONException;

/**
 * 版本更新：检查服务器上的新版本并保存结果，下载安装包
 */
public class AppUpdateHelper {
    /**
     * The same id is used on every notify, so each update replaces the one notification.
     */
    private static final int NOTIFY_ID = 300;

    public interface UpdateCallback {
        void update();

        void fail();
    }

    /** 0 强制更新，-1 无需更新，其他值为可选更新 */
    private static int needUpdate = -1;
    /**
     * url, version and log are set together, only by a successful check, and are null before one.
     */
    private static String url;
    private static String version;
    private static String log;

    public static int getNeedUpdate() {
        return needUpdate;
    }

    public static String getUrl() {
        return url;
    }

    public static String getVersion() {
        return version;
    }

    public static String getLog() {
        return log;
    }

    /** 不再提示更新；url 与 version 保留，下载失败后仍可重试 */
    public static void clearConfig() {
        needUpdate = -1;
    }

    /**
     * Asks the update server, on a new thread, whether a newer version of this package exists and
     * keeps what it answers; the callback hears update() for any answer, fail() when there is none.
     */
    public static void checkUpdate(Context context, final UpdateCallback callback) {
        final AppUpdateRequest request = new AppUpdateRequest(context, new ReceiveListener() {
            @Override
            public void onReceive(Packet packet) {
                AppUpdateRequest answer = (AppUpdateRequest) packet;
                // Both conditions must hold: result must be SUCCESS and returnCode must be 0. Any
                // other return code counts as failure even when the result is SUCCESS.
                if (!"SUCCESS".equals(answer.result) || answer.returnCode != 0) {
                    callback.fail();
                    return;
                }
                // Stored before update() so the callback can read them through the getters.
                needUpdate = answer.updateFlag;
                url = answer.url;
                version = answer.latestVersion;
                log = answer.fixLog;
                callback.update();
            }
        });
        // execute blocks, so it runs off the caller's thread; its RequestResult is dropped because
        // the listener above reads the packet directly.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new RequestDispatcher(request).execute();
            }
        }).start();
    }

    /**
     * Downloads the package at url on a new thread (the net layer saves it to a file), shows the
     * download in a notification, and opens the installer when it is done. The callback hears
     * state 0 when it starts and with each new percentage of the length the server gives, then 2
     * with 100 when done or 1 when it failed.
     */
    public static void showUpdateNotification(final Context context, final String url, final String version,
                                              final DownloadCallback callback) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The bar starts indeterminate until the first percentage is known.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.inbox_mail_icon)
                .setContentTitle(context.getString(R.string.app_name) + " " + version)
                .setProgress(100, 0, true);
        nm.notify(NOTIFY_ID, builder.build());
        // The file is named by version, so downloading the same version again uses the same path.
        final File file = new File(context.getExternalFilesDir(null), "mail139-" + version + ".apk");
        // Anonymous packet with no listener. initUrl and reset run inside the Packet constructor
        // and read the captured url and file, which are final locals and therefore already set.
        final Packet download = new Packet(null) {
            @Override
            protected void initUrl() {
                requestUrl = url;
            }

            @Override
            protected void reset() {
                savePath = file.getAbsolutePath();
            }

            @Override
            public String buildBody() {
                return "";
            }

            // Highest percentage reported so far; it starts at 0, so nothing is reported until at
            // least 1 percent has been read.
            private int percent;

            @Override
            public void onProgress(long done, long total) {
                // A total of 0 or -1, meaning no length was given, skips every update and leaves
                // the bar indeterminate. Example: 5,300 bytes of 10,000 gives 53, reported only if
                // above the last percent. Integer division drops fractions, so several calls
                // within one percent give one update.
                if (total > 0 && done * 100 / total > percent) {
                    percent = (int) (done * 100 / total);
                    callback.onProgress(0, percent);
                    nm.notify(NOTIFY_ID, builder.setProgress(100, percent, false).build());
                }
            }
        };
        // Called on the caller's thread before the worker starts.
        callback.onProgress(0, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks until the download ends; send clears result first.
                new PostDownloadTask(download).send();
                boolean saved = false;
                try {
                    // Counts as saved only when result is SUCCESS and responseBody parses as JSON
                    // whose ReturnCode is 0. A body without that field, or one that is not JSON,
                    // throws JSONException and leaves saved false.
                    saved = "SUCCESS".equals(download.result)
                            && JSONObjectInstrumentation.init(download.responseBody).getInt("ReturnCode") == 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Progress 0, 0, false removes the bar and leaves only the text.
                nm.notify(NOTIFY_ID, builder.setProgress(0, 0, false)
                        .setContentText(saved ? "已下载完成！" : "下载失败").build());
                if (!saved) {
                    callback.onProgress(1, 0);
                    return;
                }
                // Reported before the installer is started.
                callback.onProgress(2, 100);
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // NEW_TASK lets a context that is not an activity start the installer.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
            }
        }).start();
    }
}
