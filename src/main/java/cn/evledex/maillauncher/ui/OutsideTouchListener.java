/*
 * Closes the take-photo popup when a touch on its full-screen content view ends above the top of
 * the inner content area.
 */
package cn.evledex.maillauncher.ui;

import android.view.MotionEvent;
import android.view.View;

import com.richapm.agent.android.instrumentation.EventTrace;

import mail139.launcher.R;

/**
 * 点击弹出框外部区域时销毁弹出框
 * 
 */
class OutsideTouchListener implements View.OnTouchListener {
	final TakePhotoPopupWindow popup;

	OutsideTouchListener(TakePhotoPopupWindow popupWindow) {
		popup = popupWindow;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		EventTrace.onTouchEvent(v, event);
		// 获取弹出内容区域的top值
		int top = (popup.contentView.findViewById(R.id.popupwindow_content))
				.getTop();
		int y = (int) event.getY();
		// 判断当前点击位置是否在内容区域以外
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// 销毁弹出框
			if (y < top) {
				popup.dismiss();
			}
		}
		// Returning true claims every touch sequence that reaches the root view, which is needed
		// to receive its ACTION_UP.
		return true;
	}
}
