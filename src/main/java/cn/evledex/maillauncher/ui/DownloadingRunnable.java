/*
 * Posted to the UI thread on each progress update; it disables both buttons during the download
 * and shows a please-wait message.
 */
package cn.evledex.maillauncher.ui;

class DownloadingRunnable implements Runnable {
	final UpdateDialogHelper helper;

	DownloadingRunnable(UpdateDialogHelper updateDialogHelper) {
		helper = updateDialogHelper;
	}

	@Override
	public void run() {
		helper.okButton.setEnabled(false);
		helper.cancelButton.setEnabled(false);
		helper.versionText.setText("下载中,请耐心等待...");
	}
}
