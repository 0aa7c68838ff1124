/*
 * Stand-in for the app's API (api.app.example) and for the two image hosts that PlayerPhotos knows,
 * none of which can be reached here (see README). One https server on 127.0.0.1:443 tells the three
 * apart by the Host header. Run it with stubs/with-server.sh, which makes its certificate.
 *
 * Usage: java StubServer.java STUBS_DIR
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final String API_HOST = "api.app.example";
    private static final String[] IMAGE_HOSTS = {"images.onefootball.com", "imagecache.365scores.com"};

    public static void main(String[] args) throws Exception {
        Path stubs = Path.of(args[0]);
        byte[] match = Files.readAllBytes(stubs.resolve("match.json"));
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(stubs.resolve("run/server.p12").toFile())) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            try {
                String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
                String path = exchange.getRequestURI().getPath();
                boolean get = "GET".equals(exchange.getRequestMethod());
                if (host.equals(API_HOST) && get && path.equals("/match")) {
                    serveMatch(exchange, match);
                } else if (host.equals(API_HOST)) {
                    send(exchange, 404, "application/json", json("not_found"));
                } else if (isImageHost(host) && get && path.endsWith(".png")) {
                    // Unlike the real image hosts, which serve each photo's own picture, any path
                    // ending in .png on either host gets a generated image here, whatever its
                    // name.
                    send(exchange, 200, "image/png", drawPng(path));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "application/json", json("server_error"));
            }
        });
        server.start();
        System.out.println("stub server on https://127.0.0.1:443");
    }

    /**
     * A request without a token is served as a public one. A token is the sign-in stand-in's: URL-safe
     * Base64 of "email TAB name TAB photo TAB expiry in epoch millis".
     */
    private static void serveMatch(HttpExchange exchange, byte[] match) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null) {
            String[] fields = readToken(authorization.replaceFirst("^Bearer ", ""));
            if (fields == null) {
                send(exchange, 401, "application/json", json("invalid_token"));
                return;
            }
            if (Long.parseLong(fields[3]) <= System.currentTimeMillis()) {
                send(exchange, 401, "application/json", json("token_expired"));
                return;
            }
            System.out.println("GET /match for " + fields[0]);
        } else {
            System.out.println("GET /match without a user");
        }
        send(exchange, 200, "application/json; charset=utf-8", match);
    }

    /** The token's four fields, or null when it can't be read. */
    private static String[] readToken(String token) {
        try {
            String[] fields = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8).split("\t", -1);
            if (fields.length != 4 || fields[0].isEmpty()) return null;
            Long.parseLong(fields[3]);
            return fields;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean isImageHost(String host) {
        for (String imageHost : IMAGE_HOSTS) if (imageHost.equals(host)) return true;
        return false;
    }

    /** One plain solid disc on a light ground, in a colour taken from the path. */
    private static byte[] drawPng(String path) throws IOException {
        int hash = path.hashCode();
        Color color = Color.getHSBColor((hash & 0xFFFF) / 65536f, 0.65f, 0.8f);
        BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setColor(new Color(0xF1F3F4));
        graphics.fillRect(0, 0, 128, 128);
        graphics.setColor(color);
        graphics.fillOval(24, 24, 80, 80);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] json(String error) {
        return String.format(Locale.ROOT, "{\"error\":\"%s\"}", error).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
