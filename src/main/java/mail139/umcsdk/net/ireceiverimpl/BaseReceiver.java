/*
 * Lets subclasses do no more than pick fields out of data, since both answers and failures arrive
 * at onResult.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.IReceiver;

import org.json.JSONObject;

/**
 * 应答中 resultCode 为 "000" 时成功；没有应答时以失败码结束
 */
abstract class BaseReceiver implements IReceiver {
    @Override
    public void onReceive(JSONObject response) {
        String code = response.optString("resultCode");
        // A missing resultCode reads as an empty string and so fails; an answer of resultCode 000
        // with msg ok gives success true, code 000 and msg ok.
        onResult("000".equals(code), code, response.optString("msg"), response);
    }

    @Override
    public void onFailure(String resultCode, String msg) {
        // The empty object makes every optString(key, null) in the subclasses give null.
        onResult(false, resultCode, msg, new JSONObject());
    }

    protected abstract void onResult(boolean success, String resultCode, String msg, JSONObject data);
}
