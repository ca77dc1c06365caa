/*
 * Posted to the UI thread when a download finishes; it disables both progress dialog buttons and
 * shows the download-complete text.
 */
package cn.evledex.maillauncher.ui;

class DownloadCompleteRunnable implements Runnable {
	final UpdateDialogHelper helper;

	DownloadCompleteRunnable(UpdateDialogHelper updateDialogHelper) {
		helper = updateDialogHelper;
	}

	@Override
	public void run() {
		helper.okButton.setEnabled(false);
		helper.cancelButton.setEnabled(false);
		helper.versionText.setText("已下载完成！");
	}
}
