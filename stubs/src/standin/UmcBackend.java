/*
 * Stand-in for the sign-in SDK's server (umc.example), a sign-in service: it holds accounts, the SMS
 * codes and QR codes it issued, tokens and public-key sessions, checks what it is sent and answers
 * from that. resultCode "000" is success.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

public final class UmcBackend implements StandIn.Backend {
    /** phone → {"password", "userId", "nickname", "mail"} */
    public static final Map<String, JSONObject> ACCOUNTS = new HashMap<>();
    /** phone → the last SMS code sent to it */
    public static final Map<String, String> SMS_CODES = new HashMap<>();
    /** QR codes shown for login, and those a phone has verified */
    public static final Set<String> QR_CODES = new HashSet<>();
    private static final Set<String> VERIFIED_QR = new HashSet<>();
    private static final Map<String, String> TOKENS = new HashMap<>();
    private static final Map<String, Object[]> KEY_SESSIONS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static synchronized void reset() {
        ACCOUNTS.clear();
        SMS_CODES.clear();
        QR_CODES.clear();
        VERIFIED_QR.clear();
        TOKENS.clear();
        KEY_SESSIONS.clear();
    }

    public static synchronized void addAccount(String phone, String password) throws JSONException {
        ACCOUNTS.put(phone, new JSONObject().put("password", password).put("userId", "u" + phone)
                .put("nickname", "nick" + phone).put("mail", phone + "@139.example"));
    }

    @Override
    public void handle(HttpExchange exchange, String path, String body) throws IOException {
        try {
            JSONObject answer;
            synchronized (UmcBackend.class) {
                answer = answer(path.substring(path.lastIndexOf('/') + 1), new JSONObject(body));
            }
            StandIn.reply(exchange, 200, answer.toString());
        } catch (Exception e) {
            StandIn.reply(exchange, 400, String.valueOf(e));
        }
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("resultCode", "000").put("msg", "");
    }

    private static JSONObject error(String code, String msg) throws JSONException {
        return new JSONObject().put("resultCode", code).put("msg", msg);
    }

    private static JSONObject login(String phone, String password) throws JSONException {
        JSONObject account = ACCOUNTS.get(phone);
        if (account == null) {
            return error("104", "帐号不存在");
        }
        if (!account.getString("password").equals(password)) {
            return error("103", "密码错误");
        }
        String token = random(24);
        TOKENS.put(token, phone);
        return ok().put("userId", account.getString("userId")).put("token", token);
    }

    private static JSONObject answer(String action, JSONObject r) throws Exception {
        String phone = r.optString("phone");
        JSONObject account = ACCOUNTS.get(phone);
        switch (action) {
            case "getUserInfo":
                JSONObject user = ACCOUNTS.get(r.optString("userName"));
                if (user == null) {
                    return error("104", "帐号不存在");
                }
                return ok().put("userId", user.get("userId")).put("nickname", user.get("nickname")).put("mail", user.get("mail"));
            case "sendSmsCode":
                String code = String.format("%06d", RANDOM.nextInt(1_000_000));
                SMS_CODES.put(phone, code);
                return ok();
            case "checkSmsCode":
                return r.optString("code").equals(SMS_CODES.get(phone)) ? ok() : error("105", "验证码错误");
            case "register":
                if (account != null) {
                    return error("108", "帐号已存在");
                }
                if (!r.optString("code").equals(SMS_CODES.remove(phone))) {
                    return error("105", "验证码错误");
                }
                addAccount(phone, r.getString("password"));
                return ok().put("userId", ACCOUNTS.get(phone).get("userId"));
            case "login":
                if (!r.has("reqId")) {
                    return login(phone, r.optString("password"));
                }
                Object[] session = KEY_SESSIONS.remove(r.getString("reqId"));
                if (session == null) {
                    return error("102", "无效的请求");
                }
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, ((KeyPair) session[1]).getPrivate());
                return login((String) session[0], new String(cipher.doFinal(
                        Base64.getDecoder().decode(r.getString("encryptedPassword"))), "UTF-8"));
            case "getPubKey":
                KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
                String reqId = random(12);
                String pubKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
                KEY_SESSIONS.put(reqId, new Object[]{phone, pair, pubKey});
                return ok().put("pubKey", pubKey).put("reqId", reqId).put("timestamp", "" + System.currentTimeMillis());
            case "getKs":
                Object[] keySession = KEY_SESSIONS.get(r.optString("reqId"));
                if (keySession == null || !keySession[2].equals(r.optString("pubkey")) || !phone.equals(keySession[0])) {
                    return error("102", "无效的请求");
                }
                return ok().put("ks", random(16)).put("timestamp", "" + System.currentTimeMillis());
            case "getArtifact":
            case "verifyToken":
            case "confirmQrCode":
                String owner = TOKENS.get(r.optString("token"));
                String who = "getArtifact".equals(action) ? r.optString("account") : phone;
                if (owner == null || !owner.equals(who)) {
                    return error("106", "token 无效");
                }
                if ("getArtifact".equals(action)) {
                    return ok().put("artifact", random(16));
                }
                if ("verifyToken".equals(action)) {
                    return ok().put("userId", ACCOUNTS.get(owner).get("userId"));
                }
                return VERIFIED_QR.remove(phone + "/" + r.optString("qrcodeid")) ? ok() : error("107", "二维码无效");
            case "verifyQrCode":
                if (account == null || !QR_CODES.remove(r.optString("qrcode"))) {
                    return error("107", "二维码无效");
                }
                VERIFIED_QR.add(phone + "/" + r.optString("qrcode"));
                return ok();
            case "modifyPassword":
                JSONObject changed = ACCOUNTS.get(r.optString("account"));
                if (changed == null || !changed.getString("password").equals(r.optString("oldPassword"))) {
                    return error("103", "密码错误");
                }
                changed.put("password", r.getString("newPassword"));
                return ok();
            default:
                return error("102", "无效的请求");
        }
    }
}
