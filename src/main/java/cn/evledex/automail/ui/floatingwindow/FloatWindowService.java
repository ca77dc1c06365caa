package cn.evledex.automail.ui.floatingwindow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import cn.evledex.automail.autofill2.AutoFillSettingsHelper;

/**
 * 在邮箱客户端之上显示保存的帐号，供用户填写
 */
public class FloatWindowService extends Service {
    public static final String EXTRA_MAIL_PACKAGE = "mail_package";

    private TextView floatView;

    public static void start(Context context, String mailPackage) {
        Intent intent = new Intent(context, FloatWindowService.class);
        intent.putExtra(EXTRA_MAIL_PACKAGE, mailPackage);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (floatView == null) {
            floatView = new TextView(this);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP;
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(floatView, params);
        }
        floatView.setText(AutoFillSettingsHelper.getInstance().getPhoneNumber(this));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (floatView != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(floatView);
            floatView = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
