package cn.evledex.maillauncher.webview;

public class Configuration {
    /** how far (px) the left menu is drawn shifted left when fully open */
    public static final int XOFFSET = 60;
}
