/*
 * Stand-in for the login dispatch endpoint (dispatch.example): answers where the login page is, for
 * the app or for an account it knows.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class DispatchBackend implements StandIn.Backend {
    public static final String LOGIN_URL = "https://mail.10086.cn/Login/Login.ashx";
    /** the accounts whose login page it knows */
    public static final Set<String> ACCOUNTS = Collections.synchronizedSet(new HashSet<>());

    @Override
    public void handle(HttpExchange exchange, String path, String body) throws IOException {
        String account = StandIn.form(body).get("account");
        boolean known = account == null || ACCOUNTS.contains(account);
        StandIn.reply(exchange, 200, known ? "{\"code\":\"S_OK\",\"var\":{\"loginUrl\":\"" + LOGIN_URL + "\"}}"
                : "{\"code\":\"FA_UNKNOWN_ACCOUNT\"}");
    }
}
