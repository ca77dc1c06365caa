/*
 * Turns integer message codes into WebViewActivity actions on the thread that created the handler.
 * SlideMenuHelper sends 196613 and 196614, and WebViewUpdateCallback sends 65543. Other codes fall
 * through to the base Handler.
 */
package cn.evledex.maillauncher.webview;

import android.os.Handler;
import android.os.Message;

import cn.evledex.maillauncher.utils.ImageLoadUtil;
import cn.evledex.maillauncher.utils.MailLog;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 用于在webview界面处理message和消息的handler
 * 
 */
class WebViewMessageHandler extends Handler {
	final WebViewActivity webViewActivity;
	
	WebViewMessageHandler(WebViewActivity webViewActivity) {
		this.webViewActivity = webViewActivity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 196609: // 打开新窗口
			// msg.obj must be non-null here, as in 196613, or toString throws.
			String url = msg.obj.toString();
			webViewActivity.openNewWindow(url);
			break;
			
		case 196612: // 清除webview缓存
			webViewActivity.cleanWebViewCache();
			break;
			
		case 65543: // 显示更新对话框
			webViewActivity.showUpdateDialog();
			break;
			
		case 262145: // 退出登录
			// Logout runs only while the activity is resumed; otherwise the message is dropped.
			if (webViewActivity.isResume) {
				webViewActivity.exitLogin();
			}
			break;

		case 196613: // 显示用户头像
			String imgUrl = msg.obj.toString();
			MailLog.i("test", "msg.obj: " + imgUrl);
			ImageLoader.getInstance().displayImage(imgUrl, webViewActivity.userIcon, ImageLoadUtil.getImageOptions());
			break;
		case 196614: // 刷新文件夹列表
			webViewActivity.mSlideMenuHelper.notifyDataSetChanged();
			// Clears the same flag the worker thread clears, so whichever runs first ends the
			// in-flight state.
			WebViewActivity.isFoldersRequesting = false;
			webViewActivity.saveFoldersToDb();
			break;
		
		case 196615: // 打开侧边栏
			webViewActivity.openDrawer();
			break;
		}
		super.handleMessage(msg);
	}
}
