/*
 * Closes whichever dialog it is attached to; UpdateDialogHelper uses it for the later button of a
 * non-mandatory update alert.
 */
package cn.evledex.maillauncher.ui;

import android.content.DialogInterface;

/**
 * 关闭对话框
 * 
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
	final UpdateDialogHelper helper;

	DismissDialogListener(UpdateDialogHelper updateDialogHelper) {
		helper = updateDialogHelper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
