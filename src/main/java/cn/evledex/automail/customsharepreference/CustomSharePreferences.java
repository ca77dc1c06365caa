package cn.evledex.automail.customsharepreference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 以 properties 文件保存的键值对；没有文件（init 之前）时读到默认值，提交失败
 */
public class CustomSharePreferences {
    private final File file;

    CustomSharePreferences(File file) {
        this.file = file;
    }

    private Properties load() {
        Properties properties = new Properties();
        if (file != null && file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    public String getString(String key, String defValue) {
        return load().getProperty(key, defValue);
    }

    public Editor edit() {
        return new Editor();
    }

    public class Editor {
        private final Properties changes = new Properties();

        public Editor putString(String key, String value) {
            changes.setProperty(key, value == null ? "" : value);
            return this;
        }

        public boolean commit() {
            if (file == null) {
                return false;
            }
            Properties properties = load();
            properties.putAll(changes);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                properties.store(out, null);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
