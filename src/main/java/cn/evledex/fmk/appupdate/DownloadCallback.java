package cn.evledex.fmk.appupdate;

/**
 * 下载进度：state 0 下载中，1 超时（失败），2 完成；progress 为百分比
 */
public abstract class DownloadCallback {
    public abstract void onProgress(int state, int progress);
}
