/*
 * Checks for an app update over the network. buildBody first reads the package name and version
 * code from the installed package info, then sends them with the channel as a JSON body under the
 * short keys apn, avc and acn. initUrl sets the endpoint in the inherited requestUrl field.
 * parseResponse reads the inherited responseBody and copies the return code, download URL, latest
 * version, update flag, fix log and file size into public fields for the listener to read. Until a
 * reply is parsed, these fields keep their defaults of -1 or empty.
 */
package cn.evledex.maillauncher.appupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import cn.evledex.core.net.Packet;
import cn.evledex.core.net.ReceiveListener;
import cn.evledex.maillauncher.utils.PackageUtils;

import com.richapm.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查版本更新是否有新版，需要获取包名、版本号、渠道
 */
public class AppUpdateRequest extends Packet {
    private static final String TAG = "CheckForAppUpdateEntity";
    public static final String KEY_APN = "apn";
    public static final String KEY_AVC = "avc";
    public static final String KEY_ACN = "acn";
    public static final String KEY_RETURN_CODE = "ReturnCode";
    public static final String KEY_URL = "url";
    public static final String KEY_LV = "lv";
    public static final String KEY_FP = "fp";
    public static final String KEY_FIX_LOG = "fixLog";
    public static final String KEY_FILE_SIZE = "fileSize";

    /**
     * Recreated on every buildRequestJson call, so each body reflects the package info read at
     * that moment.
     */
    public JSONObject requestJson;
    public String versionName;
    // 包名
    public String packageName;
    // 当前版本号
    public int versionCode;
    // 下载地址
    public String url;
    // 最新版本
    public String latestVersion;
    // 是否提示强制
    public int updateFlag = -1;
    // 返回码
    public int returnCode = -1;
    //更新日志
    public String fixLog = "";
    //文件大小
    public String fileSize = "";
    
    private Context context;

    public AppUpdateRequest(Context context, ReceiveListener listener) {
        super(listener);
        this.context = context;
    }

    @Override
    public String buildBody() {
        // Must run before serialising, since requestJson is null until the first build.
        buildRequestJson();
        Log.i("test", "sendData:" + JSONObjectInstrumentation.toString(requestJson));
        return JSONObjectInstrumentation.toString(requestJson);
    }

    @Override
    protected void initUrl() {
        requestUrl = "https://app.example/WebService/mobile/appIsUpdate.do";
    }

    @Override
    protected void reset() {
    }

    protected void buildRequestJson() {
        loadPackageInfo();
        
        try {
            requestJson = new JSONObject();
            // If no package info was found, packageName stays null and org.json's put drops the
            // apn key, while avc is sent as 0.
            requestJson.put(KEY_APN, packageName);
            requestJson.put(KEY_AVC, versionCode);
            requestJson.put(KEY_ACN, PackageUtils.getChannel(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取包信息
     */
    public void loadPackageInfo() {
        PackageInfo pi = PackageUtils.getInstance(context).getPackageInfo();
        // With no package info, the earlier values are left untouched.
        if (pi != null) {
            packageName = pi.packageName;
            versionCode = pi.versionCode;
        }
    }

    @Override
    public void parseResponse() {
        Log.d(TAG, "receiveData:" + responseBody);

        JSONObject data;
        try {
            data = JSONObjectInstrumentation.init(responseBody);
            if (null != data) {
                // getInt and getString throw on a missing key or a wrong type, and the catch then
                // stops parsing. Fields after the failing key keep their earlier values: for
                // example, a reply without fp leaves updateFlag at -1 and fixLog and fileSize
                // empty.
                returnCode = data.getInt(KEY_RETURN_CODE);
                url = data.getString(KEY_URL);
                latestVersion = data.getString(KEY_LV);
                updateFlag = data.getInt(KEY_FP);
                fixLog = data.getString(KEY_FIX_LOG);
                fileSize = data.getString(KEY_FILE_SIZE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
