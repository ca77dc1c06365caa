/*
 * Login screen that either logs in at once with the saved account and password, when auto-login is
 * on and both are non-blank, or waits for the login button. The button first checks the form
 * locally and sends nothing when it fails. Each login goes through a new LoginManager with a
 * LoginResult, which moves the answer onto the UI thread. Success saves the account and opens the
 * mail web view; an error code in captchaCodes opens a verification dialog that retries with the
 * entered code.
 */
package cn.evledex.maillauncher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.evledex.core.util.NetUtils;
import cn.evledex.maillauncher.callback.LoginCallback;
import cn.evledex.maillauncher.data.LoginManager;
import cn.evledex.maillauncher.ui.LoadingDialog;
import cn.evledex.maillauncher.ui.MsgPasswordDialog;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.maillauncher.webview.WebViewActivity;

import com.richapm.agent.android.instrumentation.EventTrace;

import mail139.launcher.R;

/**
 * 启动页即登录页：帐号密码登录，需要时输入图片验证码；保存了自动登录时直接以保存的帐号登录。成功后进入邮箱
 */
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Screen width in pixels, set again in each onCreate.
     */
    public static int windowWidth;
    /** the cookies of the last successful login */
    public static String loginCookie;
    /**
     * userinforefresh is set false on every successful login below.
     */
    public static boolean userinforefresh = false;
    public static boolean foldersrefresh = false;

    private EditText accountInput;
    private EditText passwordInput;
    private TextView errorView;
    private LoadingDialog loadingDialog;
    /**
     * account and password hold the values of the login in flight, so the captcha retry and
     * onLoginSuccess reuse them.
     */
    private String account;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        windowWidth = getResources().getDisplayMetrics().widthPixels;
        accountInput = (EditText) findViewById(R.id.edt_account);
        passwordInput = (EditText) findViewById(R.id.edt_password);
        errorView = (TextView) findViewById(R.id.txt_error);
        findViewById(R.id.btn_login).setOnClickListener(this);
        loadingDialog = new LoadingDialog(this, getString(R.string.logging_in));

        if (UserUtils.isAutoLogin()) {
            account = UserUtils.getUserAccount();
            password = UserUtils.getUserPassword();
            // Only the account is put in the form; the password field stays empty.
            accountInput.setText(account);
            // 密码已清除（如接受更新后）时不自动登录，显示登录表单
            if (NetUtils.isValid(account) && NetUtils.isValid(password)) {
                loadingDialog.show();
                LoginManager.create(new LoginResult()).loginWithSavedAccount();
            }
        }
    }

    @Override
    public void onClick(View v) {
        EventTrace.onClickEvent(v);
        // The account is trimmed but the password is taken as typed, so spaces count toward the
        // 30-character limit and a password of only spaces passes the empty check.
        account = accountInput.getText().toString().trim();
        password = passwordInput.getText().toString();
        // 表单自身的错误：不发送请求
        String formError = account.isEmpty() ? "100" : password.isEmpty() ? "101" : password.length() > 30 ? "102" : null;
        if (formError != null) {
            errorView.setText(LoginManager.errorMessages.get(formError));
            return;
        }
        // Clears an earlier error before the new attempt.
        errorView.setText("");
        loadingDialog.show();
        LoginManager.create(new LoginResult()).login(account, password);
    }

    /** 登录成功：保存帐号，新帐号的用户信息需重新查询，进入邮箱 */
    private void onLoginSuccess() {
        loadingDialog.dismiss();
        userinforefresh = false;
        // Saved before finishing, so the next start of this screen finds auto-login on with this
        // account and password.
        UserUtils.saveLoginAccount(account);
        UserUtils.saveUser(account, password);
        UserUtils.saveIsLogin(true);
        UserUtils.saveIsAutoLogin(true);
        startActivity(new Intent(this, WebViewActivity.class));
        // finish removes the login screen, so back from the web view does not return to it.
        finish();
    }

    /** 登录失败：显示错误；需要验证码时弹出验证码框，以输入的验证码再次登录 */
    private void onLoginError(String errorCode, String errorMessage) {
        loadingDialog.dismiss();
        errorView.setText(errorMessage);
        // Error codes outside captchaCodes only show the message.
        if (LoginManager.captchaCodes.contains(errorCode)) {
            new MsgPasswordDialog(this, new MsgPasswordDialog.VerifyCallback() {
                @Override
                public void onConfirm(String agentId, String code) {
                    loadingDialog.show();
                    // Retries with the same account and password as the failed attempt, plus the
                    // entered code and the dialog's agentId.
                    LoginManager.create(new LoginResult()).loginWithVerifyCode(account, password, code, agentId);
                }

                @Override
                public void onCancel() {
                }
            }).show();
        }
    }

    /** LoginManager answers on its login thread; the screen is updated on the UI thread. */
    private class LoginResult implements LoginCallback {
        @Override
        public void onSuccess(String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onLoginSuccess();
                }
            });
        }

        @Override
        public void onError(final String errorCode, final String errorMessage) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onLoginError(errorCode, errorMessage);
                }
            });
        }
    }
}
