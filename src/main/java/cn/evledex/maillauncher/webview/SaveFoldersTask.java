package cn.evledex.maillauncher.webview;

/**
 * 保存文件夹到数据库的任务
 * Wraps saveFoldersToDb() as a Runnable so it can be posted or run on another thread.
 */
class SaveFoldersTask implements Runnable {
	final WebViewActivity webViewActivity;

	public SaveFoldersTask(WebViewActivity webViewActivity) {
		this.webViewActivity = webViewActivity;
	}
	
	@Override
	public void run() {
		webViewActivity.saveFoldersToDb();
	}
}
