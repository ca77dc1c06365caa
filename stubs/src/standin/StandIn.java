/*
 * Stand-in for the servers the code names: no machine here reaches the internet. One small program
 * serves every host on 127.0.0.2: HTTP on port 80, and HTTPS on 443 with a key the build makes for
 * the HTTPS names, unwrapped to the same HTTP server (stubs/hosts maps the names there for the test
 * JVM). Each host's answers come from a Backend that holds its own data. Tests start and stop it
 * in-process.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public final class StandIn {
    /** One host's server: answers a request from what it holds and what it is sent. */
    public interface Backend {
        void handle(HttpExchange exchange, String path, String body) throws IOException;
    }

    private static final Map<String, Backend> BACKENDS = new HashMap<>();
    private static HttpServer http;
    private static SSLServerSocket https;
    private static Thread acceptor;
    /** where the connections that carry decrypted HTTPS requests come from */
    private static final Set<SocketAddress> SECURE = ConcurrentHashMap.newKeySet();

    static {
        BACKENDS.put("autofill.example", new AutoFillBackend());
        BACKENDS.put("umc.example", new UmcBackend());
        BACKENDS.put("maildata.example", new MailDataBackend());
        BACKENDS.put("app.example", new AppUpdateBackend());
        BACKENDS.put("dispatch.example", new DispatchBackend());
        BACKENDS.put("mail.10086.cn", new MailLoginBackend());
        BACKENDS.put("captcha.example", new CaptchaBackend());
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
        https = (SSLServerSocket) sslContext().getServerSocketFactory()
                .createServerSocket(443, 50, InetAddress.getByName("127.0.0.2"));
        final SSLServerSocket server = https;
        acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    Thread connection = new Thread(() -> unwrap(client));
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * HTTPS ends here: the decrypted bytes go to the HTTP server and its answer back, so both ports
     * serve the same hosts.
     */
    private static void unwrap(Socket tls) {
        try (Socket client = tls; Socket plain = new Socket(http.getAddress().getAddress(), http.getAddress().getPort())) {
            SocketAddress local = plain.getLocalSocketAddress();
            SECURE.add(local);
            Thread up = new Thread(() -> {
                try {
                    client.getInputStream().transferTo(plain.getOutputStream());
                } catch (IOException ignored) {
                    // the client went away
                } finally {
                    try {
                        plain.close();
                    } catch (IOException ignored) {
                        // already closed
                    }
                }
            });
            up.setDaemon(true);
            up.start();
            try {
                plain.getInputStream().transferTo(client.getOutputStream());
            } finally {
                SECURE.remove(local);
            }
        } catch (IOException ignored) {
            // either side closed the connection
        }
    }

    /** the request came in over HTTPS */
    static boolean secure(HttpExchange exchange) {
        return SECURE.contains(exchange.getRemoteAddress());
    }

    /** the key made in the build for the HTTPS host names (system property standin.keystore) */
    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            KeyStore store = KeyStore.getInstance("JKS");
            store.load(in, "changeit".toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, "changeit".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            try {
                https.close();
                // the port is free only once the accept under way has ended
                acceptor.join(10_000);
            } catch (IOException | InterruptedException ignored) {
                // already closed
            }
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
