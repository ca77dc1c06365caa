/*
 * Like LoginTask, but for a login that answers a picture verify code: the post data also carries
 * the code and the verify agent id, and doLogin gets the id too.
 */
package cn.evledex.maillauncher.data;

/**
 * 带图片验证码的登录
 */
class VerifyLoginTask implements Runnable {
    private final LoginManager manager;
    private final String accountName;
    private final String accountPassword;
    private final String verifyAgentId;
    private final String verifyCode;

    VerifyLoginTask(LoginManager manager, String accountName, String accountPassword, String verifyAgentId,
                    String verifyCode) {
        this.manager = manager;
        this.accountName = accountName;
        this.accountPassword = accountPassword;
        this.verifyAgentId = verifyAgentId;
        this.verifyCode = verifyCode;
    }

    @Override
    public void run() {
        manager.accountName = accountName;
        // buildVerifyPostData takes the code before the agent id, the reverse of the constructor's
        // order.
        manager.doLogin(accountName,
                LoginManager.buildVerifyPostData(accountName, accountPassword, verifyCode, verifyAgentId), verifyAgentId);
    }
}
