/*
 * Sends one request entity as a JSON POST and delivers the outcome to the entity's receiver on the
 * calling thread, so execute blocks until that is done. A network error, or any status but 200,
 * becomes onFailure with 801. An answer that fails to parse as JSON becomes onFailure with 802,
 * and anything else goes to onReceive.
 */
package mail139.umcsdk.net;

import com.richapm.agent.android.instrumentation.HttpInstrumentation;
import com.richapm.agent.android.instrumentation.JSONObjectInstrumentation;

import cn.evledex.core.util.StreamUtils;
import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.utils.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

/**
 * 以 HTTP POST 发送一个 AEntity，把应答或失败交给它的 receiver（在当前线程）
 */
public class RequestTask {
    /**
     * 15000 ms, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 15 * 1000;
    private final AEntity entity;

    public RequestTask(AEntity entity) {
        this.entity = entity;
    }

    public void execute() {
        String answer;
        try {
            answer = post();
        } catch (IOException e) {
            Logger.w("RequestTask", entity.getUrl() + " " + e);
            entity.getReceiver().onFailure("801", "网络连接异常");
            // Returning here keeps a failed post from also being parsed.
            return;
        }
        try {
            entity.getReceiver().onReceive(JSONObjectInstrumentation.init(answer));
        } catch (JSONException e) {
            Logger.w("RequestTask", entity.getUrl() + " " + e);
            entity.getReceiver().onFailure("802", "数据解析异常");
        }
    }

    private String post() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(
                new URL(entity.getUrl()).openConnection());
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.addRequestProperty("Content-Type", "application/json");
            OutputStream os = conn.getOutputStream();
            os.write(entity.getBody().getBytes("UTF-8"));
            os.close();
            // Only 200 passes; a 302 or a 500, for example, throws here and so reaches the 801
            // branch of execute.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            return new String(StreamUtils.readStream(conn.getInputStream()), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
