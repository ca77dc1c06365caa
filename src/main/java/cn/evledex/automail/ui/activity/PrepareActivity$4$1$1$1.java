package cn.evledex.automail.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import cn.evledex.automail.log.Logger;
import cn.evledex.automail.utils.GrantPermissionUtil;
import cn.evledex.automail.utils.OverlayPermissionUtil;
import cn.evledex.automail.utils.SdkUtils;
import cn.evledex.automail.utils.SdkVersionUtil;

import java.lang.reflect.Field;

/**
 * Same overlay prompt handling as PrepareActivity$1, reaching the activity through three outer
 * links.
 */
class PrepareActivity$4$1$1$1 implements GrantPermissionUtil.OnConfirmResult {
    final PrepareActivity$4$1$1 outer;

    PrepareActivity$4$1$1$1(PrepareActivity$4$1$1 outer) {
        this.outer = outer;
    }

    @Override
    public void confirmResult(boolean confirm) {
        if(confirm){
            if(SdkVersionUtil.isRuntimePermissionSupported()){
                try {
                    // The action is looked up by name. Where the field is absent the exception is
                    // only logged and no screen opens.
                    Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                    String value = field.get(null).toString();

                    Intent target = new Intent(value);
                    target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The package: URI opens this app's own entry in the overlay settings screen.
                    target.setData(Uri.parse("package:" + outer.outer.outer.activity.getPackageName()));
                    outer.outer.outer.activity.startActivity(target);
                } catch (Exception e) {
                    Logger.log(Log.getStackTraceString(e));
                }
            }else{
                OverlayPermissionUtil.requestPermission(outer.outer.outer.activity);
            }
        }else{//用户点击了拒绝
            // Refusal shows overlays_fail_tip, so retry starts the upload rather than the
            // permission requests.
            Logger.log("user manually refuse OVERLAY_PERMISSION");
            outer.outer.outer.activity.showError(outer.outer.outer.activity.getString(SdkUtils.getResourceId(outer.outer.outer.activity, "overlays_fail_tip", SdkUtils.ResourceType.String)));
        }

    }
}
