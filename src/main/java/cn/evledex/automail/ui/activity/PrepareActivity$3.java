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
 * Handles the overlay prompt raised after the phone permission is granted in
 * onRequestPermissionsResult.
 */
class PrepareActivity$3 implements GrantPermissionUtil.OnConfirmResult {
    final PrepareActivity activity;

    PrepareActivity$3(PrepareActivity activity) {
        this.activity = activity;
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
                    target.setData(Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(target);
                } catch (Exception e) {
                    Logger.log(Log.getStackTraceString(e));
                }
            }else{
                OverlayPermissionUtil.requestPermission(activity);
            }
        }else{//用户点击了拒绝
            // Refusal shows overlays_fail_tip, so retry starts the upload instead of re-requesting
            // permissions.
            Logger.log("user manually refuse OVERLAY_PERMISSION");
            activity.showError(activity.getString(SdkUtils.getResourceId(activity, "overlays_fail_tip", SdkUtils.ResourceType.String)));
        }

    }
}
