package cn.evledex.automail.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.evledex.automail.utils.SdkUtils;

/**
 * 点击配置提醒通知后打开的引导页
 */
public class NativeMailActivationGuide extends Activity {
    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent(context, NativeMailActivationGuide.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(SdkUtils.getResourceId(this, "noti_title", SdkUtils.ResourceType.String));
        setContentView(text);
    }
}
