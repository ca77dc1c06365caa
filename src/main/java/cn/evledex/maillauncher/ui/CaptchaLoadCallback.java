/*
 * Receives captcha load results for MsgPasswordDialog and passes them to the dialog's handler
 * instead of touching views directly. On success it stores the agent id and bitmap in the dialog
 * first, so they are set when MSG_SHOW_IMAGE is handled. On error it requests the fallback image.
 */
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
        dialog.handler.sendEmptyMessage(MsgPasswordDialog.MSG_SHOW_IMAGE);
        Log.d("MsgPasswordDialog", "agentid:" + agentId);
    }

    @Override
    public void onError(String errorMsg) {
        dialog.handler.sendEmptyMessage(MsgPasswordDialog.MSG_SHOW_ERROR);
        Log.d("MsgPasswordDialog", "errorMsg:" + errorMsg);
    }
}
