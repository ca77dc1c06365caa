/*
 * Posts the login account to the user-info address. On a SUCCESS result with code S_OK, it stores
 * the header URL from var in GlobalVariables.user before calling finish. Every other path calls
 * fail, including a result other than SUCCESS, another code, a missing var or unparseable JSON.
 */
package cn.evledex.maillauncher.appupdate;

import android.content.Context;

import cn.evledex.maillauncher.webview.GlobalVariables;

import com.richapm.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询登录帐号的用户信息，头像地址保存到 GlobalVariables.user
 */
public class UserInfoRequest extends AccountRequest {
    public interface UserInfoRequestCallback {
        void finish();

        void fail();
    }

    private final UserInfoRequestCallback callback;

    public UserInfoRequest(Context context, UserInfoRequestCallback callback) {
        super("http://maildata.example/mail/userinfo");
        this.callback = callback;
    }

    @Override
    public void onComplete() {
        try {
            if ("SUCCESS".equals(result)) {
                JSONObject json = JSONObjectInstrumentation.init(responseBody);
                // optString does not throw when code is missing, so that case falls through to
                // fail.
                if ("S_OK".equals(json.optString("code"))) {
                    // getJSONObject throws when var is missing, which lands in the catch and then
                    // fail.
                    JSONObject var = json.getJSONObject("var");
                    GlobalVariables.user = new GlobalVariables.UserInfo(var.optString("headerUrl"));
                    callback.finish();
                    // The return keeps fail from also running after finish.
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.fail();
    }
}
