/*
 * Runnable body of a password login: it stores the account name on the shared LoginManager, then
 * hands the post data built from account and password to doLogin, with null where VerifyLoginTask
 * passes its verify agent id.
 */
package cn.evledex.maillauncher.data;

/**
 * 在 login 新建的线程中以帐号密码登录
 */
class LoginTask implements Runnable {
    final LoginManager manager;
    final String accountName;
    final String accountPassword;

    LoginTask(LoginManager manager, String accountName, String accountPassword) {
        this.manager = manager;
        this.accountName = accountName;
        this.accountPassword = accountPassword;
    }

    @Override
    public void run() {
        manager.accountName = accountName;
        manager.doLogin(accountName, LoginManager.buildLoginPostData(accountName, accountPassword), null);
    }
}
