package cn.evledex.automail.ui.activity;

import cn.evledex.automail.utils.GrantPermissionUtil;

/**
 * The account is saved: start the floating window, asking for the overlay permission first when
 * it is missing (PrepareActivity$4$1$1$1 hears the answer).
 */
class PrepareActivity$4$1$1 implements Runnable {
    final PrepareActivity$4$1 outer;

    PrepareActivity$4$1$1(PrepareActivity$4$1 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        PrepareActivity activity = outer.outer.activity;
        if (GrantPermissionUtil.checkOverlayPermission(activity.getApplicationContext())) {
            activity.tryStartFloatWindow(outer.outer.context);
        } else {
            GrantPermissionUtil.showPermissionTip(activity, new PrepareActivity$4$1$1$1(this));
        }
    }
}
