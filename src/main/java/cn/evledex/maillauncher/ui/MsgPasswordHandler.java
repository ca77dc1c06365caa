/*
 * Runs on the looper of the thread that created it and applies captcha results to
 * MsgPasswordDialog: MSG_SHOW_IMAGE shows the stored bitmap, MSG_SHOW_ERROR shows the fallback
 * drawable, and other codes are ignored.
 */
package cn.evledex.maillauncher.ui;

import android.os.Handler;
import android.os.Message;

class MsgPasswordHandler extends Handler {
    final MsgPasswordDialog dialog;

    MsgPasswordHandler(MsgPasswordDialog msgPasswordDialog) {
        super();
        dialog = msgPasswordDialog;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case MsgPasswordDialog.MSG_SHOW_IMAGE:
            dialog.showCaptchaBitmap();
            break;
        case MsgPasswordDialog.MSG_SHOW_ERROR:
            dialog.showCaptchaResource();
            break;
        default:
            break;
        }
        super.handleMessage(message);
    }

}
