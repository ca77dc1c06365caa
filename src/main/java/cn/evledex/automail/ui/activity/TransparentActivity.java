package cn.evledex.automail.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.evledex.automail.NativeMailActivationSDK;

/**
 * 旧版本系统上代替 init 完成初始化，随即关闭
 */
public class TransparentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeMailActivationSDK.getInstance().initConfig(this);
        finish();
    }
}
