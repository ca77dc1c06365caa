/*
 * A LoginTask that sets the manager's not-notify flag and then runs the ordinary login, so the
 * flag is set before anything in the base run.
 */
package cn.evledex.maillauncher.data;

/**
 * 以保存的帐号自动登录：不要求服务器推送登录提醒
 */
class AutoLoginTask extends LoginTask {
    AutoLoginTask(LoginManager manager, String accountName, String accountPassword) {
        super(manager, accountName, accountPassword);
    }

    @Override
    public void run() {
        manager.setNotNotify(true);
        super.run();
    }
}
