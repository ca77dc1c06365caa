/*
 * Posted to the UI thread after a download timeout; it re-enables both buttons so the user can
 * retry or leave, and shows a retry message.
 */
package cn.evledex.maillauncher.ui;

class DownloadTimeoutRunnable implements Runnable {
	final UpdateDialogHelper helper;

	DownloadTimeoutRunnable(UpdateDialogHelper updateDialogHelper) {
		helper = updateDialogHelper;
	}

	@Override
	public void run() {
		helper.okButton.setEnabled(true);
		helper.cancelButton.setEnabled(true);
		helper.versionText.setText("下载超时，请重试！");
	}
}
