/*
 * Stand-in for the captcha server (captcha.example): each image request gets a new code, kept under
 * a new agent id that goes back in Set-Cookie; the mail login stand-in checks codes against it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class CaptchaBackend implements StandIn.Backend {
    /** agent id → code, in the order issued */
    public static final Map<String, String> CODES = new LinkedHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** set by a test: the image goes out with no Set-Cookie */
    public static boolean withoutCookie;

    /** the code of the image served last */
    public static synchronized String lastCode() {
        String last = null;
        for (String code : CODES.values()) {
            last = code;
        }
        return last;
    }

    /** A code is good once, for the agent id it was issued to. */
    static synchronized boolean check(String agentId, String code) {
        return code != null && code.equalsIgnoreCase(CODES.remove(agentId));
    }

    @Override
    public void handle(HttpExchange exchange, String path, String body) throws IOException {
        String agentId = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        String code = String.format("%04d", RANDOM.nextInt(10000));
        synchronized (CaptchaBackend.class) {
            CODES.put(agentId, code);
        }
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.BLACK);
        for (int i = 0; i < code.length(); i++) {
            int digit = code.charAt(i) - '0';
            g.fillRect(6 + i * 18, 25 - 2 * digit, 12, 2 * digit + 2);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        if (!withoutCookie) {
            exchange.getResponseHeaders().add("Set-Cookie", "agentid=" + agentId + "; Path=/");
        }
        exchange.getResponseHeaders().add("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream os = exchange.getResponseBody()) {
            png.writeTo(os);
        }
    }
}
