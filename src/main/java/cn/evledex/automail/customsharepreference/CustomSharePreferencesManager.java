package cn.evledex.automail.customsharepreference;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 多个宿主应用共享的配置：保存在外部存储中 init 指定的目录下，每个名字一个文件
 */
public class CustomSharePreferencesManager {
    private static CustomSharePreferencesManager instance;

    private File folder;

    private CustomSharePreferencesManager() {
    }

    public static CustomSharePreferencesManager getInstance() {
        if (instance == null) {
            instance = new CustomSharePreferencesManager();
        }
        return instance;
    }

    public void init(Context context, String folderName) {
        folder = new File(Environment.getExternalStorageDirectory(), folderName);
    }

    /**
     * mode is kept for the SharedPreferences-like call form; the file is always shared.
     */
    public CustomSharePreferences getPreferences(String name, int mode) {
        return new CustomSharePreferences(folder == null ? null : new File(folder, name + ".properties"));
    }
}
