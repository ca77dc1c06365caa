package cn.evledex.automail.autofill;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.evledex.automail.autofill2.AutoFillConfigStore;
import cn.evledex.automail.autofill2.AutoFillSettingsHelper;
import cn.evledex.automail.log.Logger;
import cn.evledex.automail.utils.TelephonyUtils;

import com.richapm.agent.android.instrumentation.HttpInstrumentation;
import com.richapm.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 与自动填充后台的交互：配置、登录记录、帐号、事件上报。请求在后台线程执行，回调在主线程
 */
public class AutoFillManager {
    static final String SERVER = "http://autofill.example/automail/";

    private static AutoFillManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AutoFillManager() {
    }

    public static AutoFillManager getInstance() {
        if (instance == null) {
            instance = new AutoFillManager();
        }
        return instance;
    }

    /** 后台中本机的一条邮箱登录记录 */
    public static class LoginData {
        public String phone;
        /** 最近一次登录邮箱的时间（毫秒），从未登录为 0 */
        public long lastLoginTime;
    }

    public interface LoginRecordCallback {
        void onAutoFillInfoReceived(LoginData data);

        void onAutoFillInfoReceiveFailed(int errorCode, String errorMsg);
    }

    /**
     * 获取后台配置（密码秘钥及各渠道开关）并保存到 AutoFillConfigStore；失败的应答带 code，保留已存的配置
     */
    public void requestPasswordKey(final Context context) {
        request(context, "config", new JSONObject(), new Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                if (!answer.has("code")) {
                    AutoFillConfigStore.getInstance().saveConfig(context, JSONObjectInstrumentation.toString(answer));
                }
            }
        });
    }

    public void requestLoginRecord(Context context, final LoginRecordCallback callback) {
        request(context, "loginRecord", new JSONObject(), new Answer() {
            @Override
            public void onAnswer(final JSONObject answer) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int code = answer.optInt("code", -1);
                        if (code == 0) {
                            LoginData data = new LoginData();
                            data.phone = answer.optString("phone");
                            data.lastLoginTime = answer.optLong("lastLoginTime");
                            callback.onAutoFillInfoReceived(data);
                        } else {
                            callback.onAutoFillInfoReceiveFailed(code, answer.optString("msg"));
                        }
                    }
                });
            }
        });
    }

    public void logEvent(Context context, int type) {
        logEventWithData(context, type, "");
    }

    public void logEventWithData(Context context, int type, String data) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", type);
            body.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, "event", body, null);
    }

    /** 帐号请求的结果，在请求线程回调 */
    public interface AccountCallback {
        void onAccountSaved();

        void onAccountFailed(int errorCode, String errorMsg);
    }

    /**
     * 绑定推送 uid，并取回本机帐号保存
     */
    public void requestTwoPassword(Context context, String uid) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, "account", body, new AccountAnswer(context, null));
    }

    /**
     * 从后台取回本机 SIM 卡对应的邮箱帐号并保存
     */
    public void requestAccount(Context context, AccountCallback callback) {
        request(context, "account", new JSONObject(), new AccountAnswer(context, callback));
    }

    /** 本地没有保存帐号 */
    public boolean isAccountEmpty(Context context) {
        return TextUtils.isEmpty(AutoFillSettingsHelper.getInstance().getPhoneNumber(context));
    }

    /** 帐号应答：成功时与配置中的密码秘钥一起保存 */
    static class AccountAnswer extends Answer {
        final Context context;
        final AccountCallback callback;

        AccountAnswer(Context context, AccountCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onAnswer(JSONObject answer) {
            int code = answer.optInt("code", -1);
            if (code == 0) {
                AutoFillSettingsHelper.getInstance().savePhoneAndPassword(context, answer.optString("phone"),
                        answer.optString("password"), AutoFillConfigStore.getInstance().getConfig(context).getPasswordKey());
            }
            if (callback != null) {
                if (code == 0) {
                    callback.onAccountSaved();
                } else {
                    callback.onAccountFailed(code, answer.optString("msg"));
                }
            }
        }
    }

    public abstract static class Answer {
        public abstract void onAnswer(JSONObject answer);
    }

    /**
     * Sends body, with this SIM's IMSI, phone number and the host package, to the backend on a
     * background thread. A failed request answers {"code":-1,"msg":...}.
     */
    public void request(Context context, final String action, final JSONObject body, final Answer answer) {
        TelephonyUtils telephony = TelephonyUtils.getInstance(context);
        try {
            body.put("imsi", telephony.getSubscriberId());
            body.put("phone", telephony.getPhoneNumber());
            body.put("package", context.getPackageName());
        } catch (JSONException | SecurityException e) {
            Logger.log("request " + action + ": " + e);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result;
                try {
                    result = JSONObjectInstrumentation.init(post(SERVER + action, JSONObjectInstrumentation.toString(body)));
                } catch (IOException | JSONException e) {
                    Logger.log("request " + action + " failed: " + e);
                    result = new JSONObject();
                    try {
                        result.put("code", -1);
                        result.put("msg", String.valueOf(e.getMessage()));
                    } catch (JSONException ignored) {
                    }
                }
                if (answer != null) {
                    answer.onAnswer(result);
                }
            }
        }).start();
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(new URL(url).openConnection());
        try {
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.addRequestProperty("Content-Type", "application/json");
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int len;
            while ((len = is.read(buff)) != -1) {
                bos.write(buff, 0, len);
            }
            is.close();
            return new String(bos.toByteArray(), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
