/*
 * Shows a full-screen WebView with JavaScript on and loads a fixed card page, with the current
 * session id appended as the sid query value.
 */
package cn.evledex.maillauncher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import cn.evledex.maillauncher.data.UserSession;

/**
 * 微卡片：邮箱的卡片分享页
 */
public class WebShareActivity extends Activity {
    /**
     * Ends in sid= so the session id can be appended directly.
     */
    static final String CARD_URL = "http://html5.mail.10086.cn/html/card.html?sid=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(CARD_URL + UserSession.getSid());
    }
}
