package cn.evledex.automail.ui.activity;

import android.app.Activity;
import android.os.Handler;

/**
 * SDK 界面的基类，handler 在主线程执行延时步骤
 */
public class BaseActivity extends Activity {
    protected final Handler handler = new Handler();
}
