/*
 * Stand-in for the mail data server (maildata.example): holds each account's folders and user info,
 * answers the folder list and user info from them, and serves the header images it names.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class MailDataBackend implements StandIn.Backend {
    /** account → {"var": [folders], "todoTaskCount", "unreadStarCount"} */
    private static final Map<String, JSONObject> FOLDERS = new HashMap<>();
    public static final Map<String, String> NICKNAMES = new HashMap<>();

    public static synchronized void reset() {
        FOLDERS.clear();
        NICKNAMES.clear();
    }

    /** Adds a folder of the account; type 1 system, 3 custom, 5 tag. */
    public static synchronized void addFolder(String account, String name, int type, int fid, int unread, int color)
            throws JSONException {
        JSONObject held = FOLDERS.computeIfAbsent(account, a -> new JSONObject());
        if (!held.has("var")) {
            held.put("var", new JSONArray());
        }
        held.getJSONArray("var").put(new JSONObject().put("name", name).put("type", type).put("fid", fid)
                .put("folderColor", color).put("stats", new JSONObject().put("unreadMessageCount", unread)));
    }

    public static synchronized void setCounts(String account, int todoTasks, int unreadStars) throws JSONException {
        FOLDERS.computeIfAbsent(account, a -> new JSONObject()).put("todoTaskCount", todoTasks)
                .put("unreadStarCount", unreadStars);
    }

    @Override
    public void handle(HttpExchange exchange, String path, String body) throws IOException {
        String account = StandIn.form(body).get("account");
        try {
            synchronized (MailDataBackend.class) {
                if (path.equals("/mail/folders")) {
                    JSONObject held = FOLDERS.get(account);
                    StandIn.reply(exchange, 200, held == null ? "{\"code\":\"FA_NO_FOLDERS\"}"
                            : new JSONObject(held.toString()).put("code", "S_OK").toString());
                } else if (path.equals("/mail/userinfo") && NICKNAMES.containsKey(account)) {
                    StandIn.reply(exchange, 200, new JSONObject().put("code", "S_OK").put("var", new JSONObject()
                            .put("account", account).put("nickName", NICKNAMES.get(account))
                            .put("headerUrl", "http://maildata.example/header/" + account + ".png")).toString());
                } else if (path.startsWith("/header/")) {
                    BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
                    for (int i = 0; i < 256; i++) {
                        image.setRGB(i % 16, i / 16, 0x1E6FD9);
                    }
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(image, "png", png);
                    exchange.getResponseHeaders().add("Content-Type", "image/png");
                    exchange.sendResponseHeaders(200, png.size());
                    try (OutputStream os = exchange.getResponseBody()) {
                        png.writeTo(os);
                    }
                } else {
                    StandIn.reply(exchange, 200, "{\"code\":\"FA_NO_SESSION\"}");
                }
            }
        } catch (JSONException e) {
            StandIn.reply(exchange, 500, String.valueOf(e));
        }
    }
}
