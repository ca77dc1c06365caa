/*
 * Stand-in for the auto-fill SDK's backend (autofill.example): holds the config, mail accounts and
 * login records by phone number and push messages; logs the events it is sent.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AutoFillBackend implements StandIn.Backend {
    public static volatile JSONObject config = new JSONObject();
    /** phone → {"password": encrypted password} */
    public static final Map<String, JSONObject> ACCOUNTS = Collections.synchronizedMap(new HashMap<>());
    /** phone → last mail login time (ms) */
    public static final Map<String, Long> LOGIN_RECORDS = Collections.synchronizedMap(new HashMap<>());
    /** uid bound to each phone by the account request */
    public static final Map<String, String> BOUND_UIDS = Collections.synchronizedMap(new HashMap<>());
    public static final List<JSONObject> MESSAGES = Collections.synchronizedList(new ArrayList<>());
    public static final List<JSONObject> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    public static volatile int pullRate = 1;

    public static void reset() {
        config = new JSONObject();
        ACCOUNTS.clear();
        LOGIN_RECORDS.clear();
        BOUND_UIDS.clear();
        MESSAGES.clear();
        REQUESTS.clear();
        pullRate = 1;
    }

    /** the requests received for one action, oldest first */
    public static List<JSONObject> requests(String action) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (REQUESTS) {
            for (JSONObject r : REQUESTS) {
                if (action.equals(r.optString("action"))) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    @Override
    public void handle(HttpExchange exchange, String path, String body) throws IOException {
        try {
            StandIn.reply(exchange, 200, answer(path.substring(path.lastIndexOf('/') + 1), new JSONObject(body)).toString());
        } catch (JSONException e) {
            StandIn.reply(exchange, 400, String.valueOf(e));
        }
    }

    private JSONObject answer(String action, JSONObject request) throws JSONException {
        REQUESTS.add(new JSONObject(request.toString()).put("action", action));
        String phone = request.optString("phone");
        JSONObject answer = new JSONObject().put("code", 0);
        switch (action) {
            case "config":
                return new JSONObject(config.toString());
            case "loginRecord":
                Long time = LOGIN_RECORDS.get(phone);
                if (time == null) {
                    return error(404, "no login record for " + phone);
                }
                return answer.put("phone", phone).put("lastLoginTime", time);
            case "account":
                JSONObject account = ACCOUNTS.get(phone);
                if (account == null) {
                    return error(404, "no account for " + phone);
                }
                if (request.has("uid")) {
                    BOUND_UIDS.put(phone, request.getString("uid"));
                }
                return answer.put("phone", phone).put("password", account.getString("password"));
            case "event":
                return answer;
            case "messages":
                JSONArray out = new JSONArray();
                String lastId = request.optString("lastId");
                String type = request.optBoolean("activity") ? "activity" : "config";
                synchronized (MESSAGES) {
                    boolean after = lastId.isEmpty();
                    for (JSONObject m : MESSAGES) {
                        if (after && type.equals(m.optString("type"))) {
                            out.put(m);
                        }
                        after |= lastId.equals(m.optString("id"));
                    }
                }
                return answer.put("rate", pullRate).put("messages", out);
            default:
                return error(400, "unknown action " + action);
        }
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }
}
