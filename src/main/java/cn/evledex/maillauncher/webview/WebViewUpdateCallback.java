/*
 * Posts message 65543 to the activity's handler when an update check reports back, unless
 * getNeedUpdate returns -1. WebViewMessageHandler then shows the update dialog.
 */
package cn.evledex.maillauncher.webview;

import cn.evledex.maillauncher.data.AppUpdateHelper;
import cn.evledex.maillauncher.utils.MailLog;

class WebViewUpdateCallback implements AppUpdateHelper.UpdateCallback {
	final WebViewActivity webViewActivity;
	
	public WebViewUpdateCallback(WebViewActivity webViewActivity) {
		this.webViewActivity = webViewActivity;
	}
	
	@Override
	public void update() {
		MailLog.i("test", "CheckAppUpdateUtils.getAppUpdateStatus(): " + AppUpdateHelper.getNeedUpdate());
		if (-1 != AppUpdateHelper.getNeedUpdate()) {
			// 显示更新dialog是需要在主线程中的
			webViewActivity.handler.sendEmptyMessage(65543);
		}
	}

	@Override
	public void fail() {
	}
}
