/*
 * Dismisses the take-photo popup when its cancel button is clicked, after recording the click with
 * the event tracer.
 */
package cn.evledex.maillauncher.ui;

import android.view.View;

import com.richapm.agent.android.instrumentation.EventTrace;

/**
 * 取消按钮
 * 
 */
class CancelClickListener implements View.OnClickListener {
	final TakePhotoPopupWindow popup;

	CancelClickListener(TakePhotoPopupWindow popupWindow) {
		popup = popupWindow;
	}

	@Override
	public void onClick(View view) {
		EventTrace.onClickEvent(view);
		// 销毁弹出框
		popup.dismiss();
	}
}
