package cn.evledex.automail.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evledex.automail.utils.SdkUtils;

/**
 * 点击配置提醒通知后打开的引导页，按钮进入 PrepareActivity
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
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(SdkUtils.getResourceId(this, "noti_title", SdkUtils.ResourceType.String));
        layout.addView(text);
        Button start = new Button(this);
        start.setText(SdkUtils.getResourceId(this, "guide_start", SdkUtils.ResourceType.String));
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrepareActivity.launch(NativeMailActivationGuide.this);
                finish();
            }
        });
        layout.addView(start);
        setContentView(layout);
    }
}
