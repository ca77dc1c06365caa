/*
 * Stand-in for the servers the code names: no machine here reaches the internet. One small program
 * serves every host on 127.0.0.2 (stubs/hosts maps the names there for the test JVM); each host's
 * answers come from a Backend that holds its own data. Tests start and stop it in-process.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class StandIn {
    /** One host's server: answers a request from what it holds and what it is sent. */
    public interface Backend {
        void handle(HttpExchange exchange, String path, String body) throws IOException;
    }

    private static final Map<String, Backend> BACKENDS = new HashMap<>();
    private static HttpServer http;

    static {
        BACKENDS.put("autofill.example", new AutoFillBackend());
        BACKENDS.put("umc.example", new UmcBackend());
        BACKENDS.put("maildata.example", new MailDataBackend());
        BACKENDS.put("app.example", new AppUpdateBackend());
    }

    private StandIn() {
    }

    public static synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.2", 80), 0);
        http.createContext("/", StandIn::dispatch);
        http.start();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            Backend backend = BACKENDS.get(host);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (backend == null) {
                reply(exchange, 404, "no such host " + host);
            } else {
                backend.handle(exchange, exchange.getRequestURI().getPath(), body);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** the fields of an application/x-www-form-urlencoded body */
    public static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    public static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(data);
        }
    }
}
