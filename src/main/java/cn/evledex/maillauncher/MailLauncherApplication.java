/*
 * Keeps the running application object in a static field for global access and sets up the image
 * loader with its default configuration at start. The local database is opened lazily, on the
 * first request for a session.
 */
package cn.evledex.maillauncher;

import android.app.Application;

import cn.evledex.mygreendao.DaoSession;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：保存全局实例，打开本地数据库
 */
public class MailLauncherApplication extends Application {
    private static MailLauncherApplication instance;
    private DaoSession daoSession;

    public static MailLauncherApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance stays null until this runs.
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * synchronized so that two threads asking at once share one session over one opened database;
     * every later call returns that same session.
     */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            daoSession = new DaoSession(openOrCreateDatabase("mail139.db", MODE_PRIVATE, null));
        }
        return daoSession;
    }
}
