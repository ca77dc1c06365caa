/*
 * Handles the positive button of the update alert. For a mandatory update it builds a
 * non-cancelable progress dialog once per helper and stores its views in the helper, where the
 * download runnables update them. For every update it then clears the stored password and cookie
 * config, resets the first-run flags, starts the download notification with a progress listener,
 * closes the alert, clears the update config and records a click event.
 */
package cn.evledex.maillauncher.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evledex.maillauncher.data.AppUpdateHelper;
import cn.evledex.maillauncher.utils.CustomerEventUtils;
import cn.evledex.maillauncher.utils.UserUtils;

import mail139.launcher.R;

class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final UpdateDialogHelper helper;

	UpdateConfirmListener(UpdateDialogHelper updateDialogHelper) {
		helper = updateDialogHelper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The null check keeps a second tap from building a second progress dialog. Optional
		// updates (needUpdate not 0) get no dialog, so updateProgress ignores their progress.
		if (AppUpdateHelper.getNeedUpdate() == 0
				&& helper.progressDialog == null) {
			helper.progressDialog = new Dialog(helper.context,
					R.style.appupdate_dialog_style);
			helper.progressDialog
					.setContentView(R.layout.appupdate_dialog);
			helper.progressBar = (ProgressBar) helper.progressDialog
					.findViewById(R.id.progress_bar);
			helper.versionText = (TextView) helper.progressDialog
					.findViewById(R.id.textversion);
			helper.okButton = (Button) helper.progressDialog
					.findViewById(R.id.dialog_button_ok);
			helper.cancelButton = (Button) helper.progressDialog
					.findViewById(R.id.dialog_button_cancel);
			helper.okButton.setOnClickListener(helper.buttonListener);
			helper.cancelButton.setOnClickListener(helper.buttonListener);
			helper.progressDialog.setCancelable(false);
			if (dialog != null)
				dialog.dismiss();
			helper.progressDialog.show();
		}
		// 清空缓存
		UserUtils.removePassword();
		UserUtils.removeMailUrlCookieConfig();
		UserUtils.saveIsFirstIn(true);
		UserUtils.saveIsSeeScanGuide2(false);
		
		AppUpdateHelper.showUpdateNotification(helper.context,
				AppUpdateHelper.getUrl(), AppUpdateHelper.getVersion(),
				helper.new DownloadProgressListener());

		if (dialog != null)
			dialog.dismiss();
		AppUpdateHelper.clearConfig();
		CustomerEventUtils.onClickEvent(helper.context, "QLB_AccountUpdate");
	}
}
