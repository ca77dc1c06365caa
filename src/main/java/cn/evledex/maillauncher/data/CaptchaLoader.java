/*
 * Fetches a captcha image over HTTP or HTTPS and reports the result through a CaptchaCallback.
 * startLoading runs a CaptchaLoadTask for this loader on a new thread. fetchImage builds a
 * randomised URL and installs a default TLS socket factory. It then opens the connection directly
 * or through the configured HTTP proxy, and on a 200 response reads the agentid cookie and decodes
 * the body into a Bitmap. The agentId field is shared between parseAgentId and the success
 * callback, and keeps its value across fetches on the same instance.
 */
package cn.evledex.maillauncher.data;

import android.graphics.Bitmap;
import android.util.Log;

import cn.evledex.core.net.proxy.ProxyManager;
import cn.evledex.core.net.proxy.ProxySettings;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.StringUtil;

import com.richapm.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.richapm.agent.android.instrumentation.HttpInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Description: 获取验证码imageCode
 */
public class CaptchaLoader {

    private CaptchaCallback callback;
    /**
     * Last agentid cookie value seen; null until a response carries one, and left unchanged by
     * responses without it.
     */
    private String agentId;
    /**
     * Seeded with the current time and used only for the URL suffix.
     */
    private Random random;
    /**
     * Selects the test host instead of the production host when the captcha URL is built.
     */
    private static boolean useTestServer = false;
    private static boolean debugFlag = false;

    public static final CaptchaLoader create(CaptchaCallback callback) {
        return new CaptchaLoader(callback);
    }

    private CaptchaLoader(CaptchaCallback callback) {
        this.callback = callback;
        random = new Random(System.currentTimeMillis());
    }

    public final void startLoading() {
        new Thread(new CaptchaLoadTask(this)).start();
    }

    /**
     * Runs the request on the caller's thread and blocks for up to the timeouts below. A 200
     * response that decodes gives onSuccess with agentId and the bitmap. Any Throwable gives
     * onError with its message, which may be null. A non-200 status or a body that does not decode
     * gives onError("unkown error.").
     */
    final void fetchImage()
    {
        Bitmap bitmap;
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        String urlPath = useTestServer ? "https://captcha-test.example:20080/getimage?clientid=1&"
                : "https://captcha.example/getimage?clientid=1&";
        // Appends a random double in [0,1), giving for example ...clientid=1&0.4821..., so each
        // request URL differs.
        urlPath += random.nextDouble();

        try {
            URL url = new URL(urlPath);

            // Must run before the connection is opened, because an HttpsURLConnection takes the
            // default factory when it is created.
            installDefaultSslSocketFactory();

            ProxySettings wapProxySettings = ProxyManager.getInstance().getProxySettings();
            if (url.getProtocol().toLowerCase().equals("https")) {
                MailLog.i("test","https");

                HttpsURLConnection connection;

                // A null settings object or an empty host means a direct connection; otherwise the
                // request goes through an HTTP proxy at host:port. The plain HTTP branch below
                // makes the same choice.
                if (wapProxySettings == null || StringUtil.isNullOrEmpty(wapProxySettings.host)) {
                    connection = (HttpsURLConnection) HttpInstrumentation.openConnection(url.openConnection());
                } else {
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(wapProxySettings.host, wapProxySettings.port));
                    connection = (HttpsURLConnection)HttpInstrumentation.openConnectionWithProxy(url.openConnection(proxy));
                }
                conn = connection;
            } else {
                MailLog.i("test","http");
                if (wapProxySettings == null || StringUtil.isNullOrEmpty(wapProxySettings.host)) {
                    conn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
                } else {
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(wapProxySettings.host, wapProxySettings.port));
                    conn = (HttpURLConnection)HttpInstrumentation.openConnectionWithProxy(url.openConnection(proxy));
                }
            }

            // 5 s to connect and 10 s per read; exceeding either throws and ends in onError.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");

            // Any status other than 200 skips reading and falls through to the generic error at
            // the end.
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                // When several Set-Cookie headers arrive, getHeaderField returns only the last
                // one, so agentid is found only if it is in that header.
                String sessionId = conn.getHeaderField("Set-Cookie");
                parseAgentId(sessionId);
                System.out.println("getHeaderField = " + conn.getHeaderField("Set-Cookie"));
                is = conn.getInputStream();
                bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count = 0;
                // Copies the body in 1024-byte chunks until read returns -1 at the end of the
                // stream.
                while ((count = is.read(buffer, 0, 1024)) != -1) {
                    bos.write(buffer, 0, count);
                    bos.flush();
                }
                byte[] data = bos.toByteArray();
                // Returns null for bytes that are not a decodable image, which leads to the
                // generic error below.
                bitmap = BitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length);
                Log.d("MainActivity", "bitmap: " + bitmap);
                if (bitmap != null) {
                    callback.onSuccess(agentId, bitmap);
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
            return;
        } finally {
            if (is != null) {
                try {
                    bos.close();
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached after a non-200 status or a null bitmap, because the finally block does not
        // return.
        callback.onError("unkown error.");
    }

    /**
     * 从Set-Cookie头中解析agentid
     */
    private void parseAgentId(String sessionId) {
        // Takes the text between "agentid=" and the next ";". For example, "sid=x; agentid=ab12;
        // Path=/" gives "ab12". With no ";" after it, or no Set-Cookie at all, agentId keeps its
        // previous value.
        int beginIndex = sessionId == null ? -1 : sessionId.indexOf("agentid=");
        if (beginIndex != -1) {
            int endIndex = sessionId.indexOf(";", beginIndex);
            if (endIndex != -1) {
                agentId = sessionId.substring(beginIndex + "agentid=".length(), endIndex);
            }
        }
    }

    /**
     * Replaces the process-wide default HTTPS socket factory with a TLS context built from the
     * default key and trust managers, so every HttpsURLConnection created afterwards uses it. A
     * failure is only printed, and the previous default stays in place.
     */
    public static void installDefaultSslSocketFactory() {
        try {

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both methods are called on whatever thread runs fetchImage, so UI work in them has to be
     * posted to the Android main thread.
     */
    public interface CaptchaCallback
    {
        void onSuccess(String agentId, Bitmap bitmap);
        void onError(String errorMsg);
    }

}
