package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's server: the API, image and status hosts (https://localhost:PORT/api/v3/)
 * and the live-location web socket (wss://localhost:PORT+1/ws/v2/), with in-memory state; the
 * app's res/values/hosts.xml points at PORT 8443. TLS key: stubs/server/server.p12 (password
 * "standin", path relative to the working folder or -Dstandin.keystore); clients trust
 * stubs/server/truststore.p12 (password "standin"). Texts the server sends land in the SMS outbox
 * (outbox(), GET https://localhost:PORT/sms/); a text a phone sends to the server's number comes in
 * by receiveSms(from, text) or POST /sms/ {"from":"+49..","text":".."}.
 * Start by hand: java -cp target/classes:$(cat target/cp.txt) server.StandInServer [PORT]
 */
public final class StandInServer {

    /** One text the server sent. */
    public static final class Sms {
        public final String from, to, text;
        public final long time = System.currentTimeMillis();

        Sms(String from, String to, String text) {
            this.from = from;
            this.to = to;
            this.text = text;
        }
    }

    final State state = new State();
    private final Accounts accounts = new Accounts(state);
    private final Circles circles = new Circles(state);
    private final Feeds feeds = new Feeds(state);
    private HttpsServer https;
    private LiveSocket socket;
    private ExecutorService pool;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        new StandInServer().start(port);
        System.out.println("Stand-in server: https://localhost:" + port + "/api/v3/ and wss://localhost:" + (port + 1) + "/ws/v2/");
    }

    /** HTTPS on port, the web socket on port + 1. */
    public synchronized void start(int port) throws Exception {
        SSLContext ssl = sslContext();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        https = HttpsServer.create(new InetSocketAddress(loopback, port), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        https.setExecutor(pool);
        https.createContext("/api/v3/", this::serve);
        https.createContext("/sms/", this::serveSms);
        https.createContext("/maps/api/staticmap", this::serveStaticMap);
        https.start();
        socket = new LiveSocket(state, new InetSocketAddress(loopback, port + 1), ssl);
    }

    public synchronized void stop() throws Exception {
        if (https != null) https.stop(0);
        if (socket != null) socket.stop();
        if (pool != null) pool.shutdownNow();
        https = null;
        socket = null;
    }

    /** Texts the server has sent (verification codes, invitations), oldest first. */
    public List<Sms> outbox() {
        synchronized (state) {
            return new ArrayList<>(state.outbox);
        }
    }

    /** A text sent by the phone with number from to the server's number (reverse verification). */
    public void receiveSms(String from, String text) {
        synchronized (state) {
            accounts.receiveSms(from, text);
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("standin.keystore.password", "standin").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(System.getProperty("standin.keystore", "stubs/server/server.p12")))) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLSv1.2");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath().substring("/api/v3/".length());
            List<String> seg = new ArrayList<>();
            for (String s : path.split("/")) if (!s.isEmpty()) seg.add(URLDecoder.decode(s, "UTF-8"));
            Call c = new Call(ex.getRequestMethod(), seg, query(ex.getRequestURI().getRawQuery()), read(ex),
                    ex.getRequestHeaders().getFirst("Authorization"));
            if (c.is("GET", "image", null, null)) {
                byte[] image;
                synchronized (state) {
                    image = feeds.imageBytes(seg.get(1), seg.get(2));
                }
                reply(ex, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
                return;
            }
            ObjectNode answer;
            synchronized (state) {
                c.me = state.sessionUser(c.token);
                answer = accounts.route(c);
                if (answer == null) answer = circles.route(c);
                if (answer == null) answer = feeds.route(c);
            }
            if (answer == null) throw new Call.Fail(404, "not_found");
            json(ex, 200, answer);
        } catch (Call.Fail f) {
            ObjectNode error = State.error(f.type);
            if (f.extra != null) error.setAll(f.extra);
            json(ex, f.code, error);
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, State.error("general"));
        }
    }

    private void serveSms(HttpExchange ex) {
        try {
            JsonNode body = read(ex);
            if ("POST".equals(ex.getRequestMethod())) receiveSms(body.path("from").asText(), body.path("text").asText());
            ObjectNode answer = State.ok();
            synchronized (state) {
                answer.set("outbox", State.M.valueToTree(state.outbox));
            }
            json(ex, 200, answer);
        } catch (Exception e) {
            json(ex, 500, State.error("general"));
        }
    }

    private static JsonNode read(HttpExchange ex) throws Exception {
        byte[] bytes = ex.getRequestBody().readAllBytes();
        return bytes.length == 0 ? State.M.createObjectNode() : State.M.readTree(bytes);
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static void json(HttpExchange ex, int code, JsonNode node) {
        try {
            reply(ex, code, "application/json; charset=utf-8", State.M.writeValueAsBytes(node));
        } catch (Exception ignored) {
            ex.close();
        }
    }

    /** The static map host: a plain map image of the asked size with the centre marked. */
    private void serveStaticMap(HttpExchange ex) {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String[] size = q.getOrDefault("size", "320x240").split("x");
            int scale = Integer.parseInt(q.getOrDefault("scale", "1"));
            int w = Integer.parseInt(size[0]) * scale, h = Integer.parseInt(size[1]) * scale;
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(new java.awt.Color(0xE5F2D8));
            g.fillRect(0, 0, w, h);
            g.setColor(new java.awt.Color(0xD32F2F));
            int r = Math.max(4, Math.min(w, h) / 16);
            g.fillOval(w / 2 - r, h / 2 - r, 2 * r, 2 * r);
            g.dispose();
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            reply(ex, 200, "image/png", png.toByteArray());
        } catch (Exception e) {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
