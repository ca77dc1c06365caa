package cn.evledex.maillauncher.data;

import android.util.Log;

import cn.evledex.core.net.Packet;
import cn.evledex.core.net.ReceiveListener;
import cn.evledex.maillauncher.appupdate.DispatchUrlResult;
import cn.evledex.maillauncher.callback.LoginCallback;
import cn.evledex.maillauncher.utils.MailLog;

import com.richapm.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONObject;

 /**
  * Same flow as LoginDispatchListener, but for DispatchUrlResult packets. Calls onSuccess only
  * when result is "SUCCESS", code is "S_OK" and var holds loginUrl.
  */
 final class LoginDispatchUrlListener implements ReceiveListener
{
    final LoginCallback listener;

    LoginDispatchUrlListener(LoginCallback listenerObj) {
        listener = listenerObj;
    }

    @Override
    public void onReceive(Packet packet) {
        try {
            Log.d("LoginUtils", "getDispatchUrl|HttpResponseCode:" + packet.responseCode);
            // A failed cast, a missing code, var or loginUrl, or unparseable JSON throws and ends
            // in the "408" branch. A non-SUCCESS result or a code other than S_OK ends in "-1"
            // below.
            DispatchUrlResult dispatchUrlEntity = (DispatchUrlResult) packet;
            MailLog.i("test", "dispatchUrlEntity2: " + dispatchUrlEntity.result);
            if (dispatchUrlEntity.result.equals("SUCCESS")) {

                String receiveData = dispatchUrlEntity.responseBody;
                MailLog.i("test", "receiveData: " + receiveData);
                JSONObject jsonObject = JSONObjectInstrumentation.init(receiveData);
                Log.d("LoginUtils", "返回的跳转数据是：" + receiveData);
                if ("S_OK".equals(jsonObject.getString("code"))) {
                    JSONObject var = jsonObject.getJSONObject("var");
                    if (var != null) {
                        String dispatchUrl = var.getString("loginUrl");
                        Log.d("LoginUtils", "dispatchUrl:" + dispatchUrl);
                        listener.onSuccess(dispatchUrl);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError("408", "网络不给力，请稍后再试");
            return;
        }

        // Reached when result is not "SUCCESS" or code is not "S_OK".
        listener.onError("-1", "看来遇到点麻烦，请重新再试");
    }
}
