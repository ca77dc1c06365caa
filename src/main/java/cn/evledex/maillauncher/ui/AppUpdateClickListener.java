package cn.evledex.maillauncher.ui;

import android.view.View;

import com.richapm.agent.android.instrumentation.EventTrace;

import mail139.launcher.R;

class AppUpdateClickListener implements android.view.View.OnClickListener {
	final UpdateDialogHelper helper;

	AppUpdateClickListener(UpdateDialogHelper updateDialogHelper) {
		helper = updateDialogHelper;
	}

	@Override
	public void onClick(View v) {
		EventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.dialog_button_ok:
			cn.evledex.maillauncher.data.AppUpdateHelper.showUpdateNotification(helper.context,
					cn.evledex.maillauncher.data.AppUpdateHelper.getUrl(), cn.evledex.maillauncher.data.AppUpdateHelper.getVersion(),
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
