package cn.evledex.maillauncher.ui;

import android.graphics.Bitmap;
import android.util.Log;

import cn.evledex.maillauncher.data.CaptchaLoader;

class CaptchaLoadCallback implements CaptchaLoader.CaptchaCallback {
    final MsgPasswordDialog dialog;

    CaptchaLoadCallback(MsgPasswordDialog msgPasswordDialog) {
        dialog = msgPasswordDialog;
    }

    @Override
    public void onSuccess(String agentId, Bitmap bitmap) {
        dialog.agentId = agentId;
        dialog.captchaBitmap = bitmap;
        dialog.handler.sendEmptyMessage(0x900001);
        Log.d("MsgPasswordDialog", (new StringBuilder()).append("agentid:").append(agentId).toString());
    }

    @Override
    public void onError(String errorMsg) {
        dialog.handler.sendEmptyMessage(0x900002);
        Log.d("MsgPasswordDialog", (new StringBuilder()).append("errorMsg:").append(errorMsg).toString());
    }
}
