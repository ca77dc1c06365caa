/*
 * Builds one DisplayImageOptions on the first call, with memory and disk caching on, and returns
 * that same object on later calls.
 */
package cn.evledex.maillauncher.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoadUtil {
    private static DisplayImageOptions options;

    /** 头像等网络图片：内存与磁盘缓存 */
    public static DisplayImageOptions getImageOptions() {
        if (options == null) {
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        }
        return options;
    }
}
