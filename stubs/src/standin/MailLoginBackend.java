/*
 * Stand-in for the mail login server (mail.10086.cn), a sign-in service: it holds accounts, checks the
 * user name and the hashed password it is sent, asks for a captcha after repeated failures and checks
 * the code the captcha server issued. Success is a 302 to the welcome page with the session cookies;
 * failure a 302 to the failure page with &m=<code>&, which a short-address login reads as a failure.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class MailLoginBackend implements StandIn.Backend {
    public static final int FAILURES_BEFORE_CAPTCHA = 3;
    /** account → password */
    public static final Map<String, String> ACCOUNTS = new HashMap<>();
    private static final Map<String, Integer> FAILURES = new HashMap<>();
    /** login requests received since the last reset */
    public static int logins;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static synchronized void reset() {
        ACCOUNTS.clear();
        FAILURES.clear();
        logins = 0;
    }

    static String sha1Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange, String path, String body) throws IOException {
        Map<String, String> form = StandIn.form(body);
        String query = String.valueOf(exchange.getRequestURI().getRawQuery());
        String failure = "http://html5.mail.10086.cn/?f=1&m=%s&w=1";
        String code = login(form, query.contains("&v=1"));
        if (code != null) {
            exchange.getResponseHeaders().add("Location", String.format(failure, code));
        } else {
            String account = form.get("UserName");
            String sid = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
            String uin = "u" + Math.abs(account.hashCode());
            exchange.getResponseHeaders().add("Location",
                    "http://html5.mail.10086.cn/html/welcome.html?sid=" + sid + "&mid=" + uin + "01");
            for (String cookie : new String[]{"Os_SSo_Sid=" + sid, "Os_SSO_" + sid + "=sso" + sid, "RMKEY=rm" + sid,
                    "UserData=" + account, "cookiepartid=12", "cookiepartidBlue=1", "uin=" + uin,
                    "LOGIN_USERNUMBER=86" + account, "html5SkinPath" + uin + "=Blue"}) {
                exchange.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/");
            }
        }
        exchange.sendResponseHeaders(302, -1);
    }

    /** null on success, else the failure code */
    private static synchronized String login(Map<String, String> form, boolean withCaptcha) {
        logins++;
        String account = form.get("UserName");
        String password = ACCOUNTS.get(account);
        if (password == null) {
            return "2";
        }
        int failures = FAILURES.getOrDefault(account, 0);
        if (withCaptcha) {
            if (!CaptchaBackend.check(form.get("verifyAgentId"), form.get("VerifyCode"))) {
                return "104";
            }
        } else if (failures >= FAILURES_BEFORE_CAPTCHA) {
            return "11";
        }
        if (!sha1Hex("fetion.com.cn:" + password).equals(form.get("Password"))) {
            FAILURES.put(account, failures + 1);
            return "1";
        }
        FAILURES.remove(account);
        return null;
    }
}
