package cn.evledex.maillauncher.webview;

public class Configuration {
    /**
     * how far (px) the left menu is drawn shifted left when fully open; leftmenu.xml's root has a
     * left padding of the same px, so no menu content is drawn off the screen
     */
    public static final int XOFFSET = 60;
}
