package cn.evledex.maillauncher.webview;

public class WebViewConstant {
    /** where the current H5 page was opened from */
    public static final int FROM_ME_FRAGMENT = 1;
    public static final int FROM_SETTING_FRAGMENT = 2;

    /** bottom menu tabs */
    public static final int MAIL = 0;
    public static final int CALENDAR = 1;
    public static final int CONTACT = 2;
    public static final int ME = 3;
}
