/*
 * Handles the two buttons of the update progress dialog. The OK button restarts the update
 * download notification with the stored URL and version, sending progress to a new listener bound
 * to the same helper. Any other view finishes the helper's activity.
 */
package cn.evledex.maillauncher.ui;

import android.view.View;

import cn.evledex.maillauncher.data.AppUpdateHelper;

import com.richapm.agent.android.instrumentation.EventTrace;

import mail139.launcher.R;

class AppUpdateClickListener implements View.OnClickListener {
	final UpdateDialogHelper helper;

	AppUpdateClickListener(UpdateDialogHelper updateDialogHelper) {
		helper = updateDialogHelper;
	}

	@Override
	public void onClick(View v) {
		EventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.dialog_button_ok:
			AppUpdateHelper.showUpdateNotification(helper.context,
					AppUpdateHelper.getUrl(), AppUpdateHelper.getVersion(),
					helper.new DownloadProgressListener());
			break;
		default:
			try {
				helper.activity.finish();
			} catch (Exception e) {
				// 忽略关闭界面时的异常
			}
		}
	}
}
