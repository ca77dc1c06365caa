/*
 * Stand-in for the app update server (app.example, HTTPS only): holds the latest release of each
 * package and answers appIsUpdate.do from the package name and version code it is sent; serves each
 * release's file at the url it names.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public final class AppUpdateBackend implements StandIn.Backend {
    private static final Map<String, JSONObject> RELEASES = new HashMap<>();
    private static final Map<String, byte[]> FILES = new HashMap<>();

    public static synchronized void reset() {
        RELEASES.clear();
        FILES.clear();
    }

    /** The latest release of a package; a forced one must be installed. */
    public static synchronized void release(String packageName, int versionCode, String versionName, boolean forced,
                                            String fixLog, byte[] file) throws JSONException {
        String path = "/download/" + packageName + "/" + versionCode + ".apk";
        FILES.put(path, file);
        RELEASES.put(packageName, new JSONObject().put("versionCode", versionCode).put("lv", versionName)
                .put("fp", forced ? 0 : 1).put("fixLog", fixLog).put("fileSize", "" + file.length)
                .put("url", "https://app.example" + path));
    }

    @Override
    public synchronized void handle(HttpExchange exchange, String path, String body) throws IOException {
        if (!StandIn.secure(exchange)) {
            StandIn.reply(exchange, 403, "HTTPS only");
            return;
        }
        if (FILES.containsKey(path)) {
            byte[] file = FILES.get(path);
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(file);
            }
            return;
        }
        if (!path.endsWith("/appIsUpdate.do")) {
            StandIn.reply(exchange, 404, "");
            return;
        }
        try {
            JSONObject request = new JSONObject(body);
            JSONObject release = RELEASES.get(request.optString("apn"));
            JSONObject answer = new JSONObject().put("ReturnCode", 0).put("url", "").put("lv", "").put("fp", -1)
                    .put("fixLog", "").put("fileSize", "");
            if (release != null && release.getInt("versionCode") > request.optInt("avc")) {
                for (String key : new String[]{"url", "lv", "fp", "fixLog", "fileSize"}) {
                    answer.put(key, release.get(key));
                }
            }
            StandIn.reply(exchange, 200, answer.toString());
        } catch (JSONException e) {
            StandIn.reply(exchange, 400, String.valueOf(e));
        }
    }
}
