/*
 * Receives a Boolean through Android's ValueCallback and only logs that it arrived; neither the
 * value nor the stored activity is used.
 */
package cn.evledex.maillauncher.webview;

import android.webkit.ValueCallback;

import cn.evledex.maillauncher.utils.MailLog;

class CookieValueCallback implements ValueCallback<Boolean> {
	final WebViewActivity webViewActivity;

	public CookieValueCallback(WebViewActivity webViewActivity) {
		this.webViewActivity = webViewActivity;
	}
	
	@Override
	public void onReceiveValue(Boolean value) {
		MailLog.i("cookie onReceiveValue");
	}
}
