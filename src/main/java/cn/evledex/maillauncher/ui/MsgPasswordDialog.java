/*
 * Asks the user to solve an image captcha for a message password. Each show clears the input and
 * loads a fresh captcha if the network is available. The loader reports through
 * CaptchaLoadCallback, which stores the agent id and bitmap on this dialog and posts
 * MSG_SHOW_IMAGE or MSG_SHOW_ERROR to a MsgPasswordHandler; the handler then shows the loaded
 * bitmap or a fallback drawable. Confirm passes the agent id and typed code to the VerifyCallback
 * and closes the dialog, while cancel and back report onCancel. The context must be an Activity.
 */
package cn.evledex.maillauncher.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evledex.maillauncher.data.CaptchaLoader;
import cn.evledex.maillauncher.utils.NetManager;
import cn.evledex.maillauncher.utils.StringUtil;

import com.richapm.agent.android.instrumentation.EventTrace;

import mail139.launcher.R;

/**
 * 彩信密码图片验证码弹框
 * 
 */
public class MsgPasswordDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "MsgPasswordDialog";
    /**
     * Distinct message codes posted by CaptchaLoadCallback and matched in MsgPasswordHandler.
     */
    static final int MSG_SHOW_IMAGE = 0x900001;
    static final int MSG_SHOW_ERROR = 0x900002;

    private VerifyCallback callback;
    /**
     * A no-argument Handler binds to the looper of the thread building the dialog, which then runs
     * the image updates.
     */
    Handler handler = new MsgPasswordHandler(this);

    private TextView refreshView, tipsView;
    private ImageView captchaView;
    private EditText codeInput;
    private Button confirmButton;
    private Button cancelButton;

    /**
     * Package-private so CaptchaLoadCallback can write them before posting. agentId stays null
     * until a captcha loads and is passed to onConfirm as it is.
     */
    Bitmap captchaBitmap;
    String agentId;
    private Context context;
    private Activity activity;
    private String inputCode;

    public MsgPasswordDialog(Context context, VerifyCallback callback) {
        super(context, R.style.dialogVerify);
        this.context = context;
        this.activity = (Activity) context;
        this.callback = callback;

        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_msgpassword);
        initViews();
    }

    @Override
    public void show() {
        // super.show() must come first because it triggers onCreate on the first show, and only
        // then is codeInput found; before that the view fields are null.
        super.show();
        codeInput.setText("");
        loadCaptcha();
    }

    private void initViews() {
        refreshView = (TextView) findViewById(R.id.txt_refresh_valifycodepic);
        captchaView = ((ImageView) findViewById(R.id.img_valifycodepic));
        codeInput = ((EditText) findViewById(R.id.edt_msgvalifycode));
        confirmButton = (Button) findViewById(R.id.btn_affirmButton);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        refreshView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        tipsView = (TextView) findViewById(R.id.txt_tips);
        tipsView.setText(Html.fromHtml("将你认为正确答案前的" + "<font color=\"#ff7f01\">字母或数字</font>" + "填入框中"));
    }

    final void showCaptchaBitmap() {
        captchaView.setImageBitmap(captchaBitmap);
    }

    final void showCaptchaResource() {
        captchaView.setImageResource(R.drawable.verifycode);
    }

    private void loadCaptcha() {
        // Without a network, only a toast appears and the current image stays.
        if (!NetManager.isNetAvailable(context)) {
            Toast.makeText(context, R.string.msg_net_invaliable, Toast.LENGTH_SHORT).show();
            return;
        }
        // Each call, including each refresh tap, creates and starts its own loader; the image
        // shown is the bitmap stored by the latest successful callback.
        CaptchaLoader requester = CaptchaLoader.create(new CaptchaLoadCallback(this));
        requester.startLoading();
    }

    @Override
    public void onClick(View v) {
        EventTrace.onClickEvent(v);
        switch (v.getId()) {
        case R.id.txt_refresh_valifycodepic:
            // 刷新验证码
            loadCaptcha();
            break;
        case R.id.btn_cancel:
            callback.onCancel();
            dismiss();
            break;
        case R.id.btn_affirmButton:
            inputCode = codeInput.getText().toString();
            // Empty input keeps the dialog open and only shows a toast.
            if (StringUtil.isNullOrEmpty(inputCode)) {
                Toast.makeText(context, "未输入验证码", Toast.LENGTH_SHORT).show();
            } else {
                // The agent id tells which captcha the code answers; it is null if no image has
                // loaded.
                callback.onConfirm(agentId, inputCode);
                dismiss();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling cancels the dialog, then the caller is told, as with the
        // cancel button.
        super.onBackPressed();
        callback.onCancel();
    }

    /****************************** 相关内部类实现 ***************************************************/

    public interface VerifyCallback {
        /**
         * Called after the user submits a non-empty code, with the agent id currently stored on
         * the dialog.
         */
        public void onConfirm(String agentId, String code);

        public void onCancel();
    }

}
