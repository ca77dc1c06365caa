/*
 * Runnable whose only work is to call the loader's fetchImage on whatever thread runs it.
 */
package cn.evledex.maillauncher.data;

/**
 * 在 startLoading 新建的线程中获取验证码图片
 */
class CaptchaLoadTask implements Runnable {
    private final CaptchaLoader loader;

    CaptchaLoadTask(CaptchaLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.fetchImage();
    }
}
