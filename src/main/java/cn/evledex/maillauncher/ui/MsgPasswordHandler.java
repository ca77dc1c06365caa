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
        case 0x900001:
            dialog.showCaptchaBitmap();
            break;
        case 0x900002:
            dialog.showCaptchaResource();
            break;
        default:
            break;
        }
        super.handleMessage(message);
    }

}
