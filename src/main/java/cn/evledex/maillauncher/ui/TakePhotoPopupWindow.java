/*
 * Shows a full-screen, focusable popup with a translucent dark background and two option buttons
 * that share the caller's click listener. A cancel button and a touch-outside rule both dismiss
 * it. contentView is package-visible because OutsideTouchListener measures the inner content area
 * through it.
 */
package cn.evledex.maillauncher.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import mail139.launcher.R;

/**
 * 拍照入口弹出框
 * 
 */
public class TakePhotoPopupWindow extends PopupWindow {
    private Button btn1, btn2, btnCancel;
    View contentView;
    private Context context;

    public TakePhotoPopupWindow(Context context,
            View.OnClickListener itemsOnClick) {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.view_take_photo_popupwindow, null);
        btn1 = (Button) contentView.findViewById(R.id.btn1);
        btn2 = (Button) contentView.findViewById(R.id.btn2);
        btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);

        // 取消按钮
        btnCancel.setOnClickListener(new CancelClickListener(this));

        // 设置按钮监听
        btn2.setOnClickListener(itemsOnClick);
        // Neither option dismisses the popup here; that is left to the caller's listener, which
        // must tell the two buttons apart by view id.
        btn1.setOnClickListener(itemsOnClick);

        // 设置外部可点击
        this.setOutsideTouchable(true);
        // 点击内容区域以外时关闭
        contentView.setOnTouchListener(new OutsideTouchListener(this));
        /* 设置弹出窗口特征 */
        // 设置视图
        this.setContentView(contentView);
        // 设置弹出窗体的宽和高
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // Filling the screen lets touches above the content area reach contentView, which is how
        // outside taps are detected.
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);

        // 设置弹出窗体可获取焦点
        this.setFocusable(true);

        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体显示时的动画
        this.setAnimationStyle(R.style.take_photo_anim);

    }
    
}
