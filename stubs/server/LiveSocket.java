package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's server: the live-location web socket (wss://host/ws/v2/?auth_token=..),
 * RFC 6455 over TLS, one thread per socket (Java-WebSocket 1.3.0's TLS server stalled handshakes).
 * Sockets subscribe per circle to "locations" and "location_request"; a member's "location" goes
 * to the other members' sockets subscribed to a shared circle, a "location_request" to the asked
 * member's sockets (the asker gets the last known location at once, marked cached).
 */
final class LiveSocket {
    private final State s;
    private final ServerSocket server;
    /** socket -> {user, subscriptions "channel:circle"}; guarded by s. */
    private final Map<Peer, Object[]> peers = new HashMap<>();

    LiveSocket(State s, InetSocketAddress address, SSLContext ssl) throws IOException {
        this.s = s;
        server = ssl.getServerSocketFactory().createServerSocket(address.getPort(), 50, address.getAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> new Peer(socket).run(), "stand-in-socket");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException ignored) {
                }
            }
        }, "stand-in-socket-accept");
        accept.setDaemon(true);
        accept.start();
    }

    void stop() throws IOException {
        server.close();
        synchronized (s) {
            for (Peer p : new ArrayList<>(peers.keySet())) p.close();
        }
    }

    /** One client socket: the upgrade handshake, then text frames in and out. */
    private final class Peer {
        private final Socket socket;
        private OutputStream out;

        Peer(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                String request = line(in), key = null, token = null;
                for (String h = line(in); !h.isEmpty(); h = line(in)) {
                    if (h.toLowerCase().startsWith("sec-websocket-key:")) key = h.substring(18).trim();
                }
                String query = URI.create(request.split(" ")[1]).getRawQuery();
                if (query != null) for (String pair : query.split("&")) {
                    if (pair.startsWith("auth_token=")) token = URLDecoder.decode(pair.substring(11), "UTF-8");
                }
                byte[] sha1 = MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                        + Base64.getEncoder().encodeToString(sha1) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                synchronized (s) {
                    String user = s.sessionUser(token);
                    if (user == null) {
                        frame(0x8, new byte[]{1011 >> 8, (byte) (1011 & 255)});
                        return;
                    }
                    peers.put(this, new Object[]{user, new HashSet<String>()});
                }
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                while (true) {
                    int head = in.readUnsignedByte(), second = in.readUnsignedByte();
                    long length = second & 127;
                    if (length == 126) length = in.readUnsignedShort();
                    else if (length == 127) length = in.readLong();
                    byte[] mask = new byte[4], payload = new byte[(int) length];
                    if ((second & 128) != 0) in.readFully(mask);
                    in.readFully(payload);
                    for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                    int opcode = head & 15;
                    if (opcode == 0x8) {
                        frame(0x8, payload);
                        return;
                    } else if (opcode == 0x9) {
                        frame(0xA, payload);
                    } else if (opcode <= 0x2) {
                        message.write(payload);
                        if ((head & 128) != 0) {
                            onMessage(message.toString("UTF-8"));
                            message.reset();
                        }
                    }
                }
            } catch (Exception ignored) {
                // the socket closed or sent what is no web socket
            } finally {
                close();
            }
        }

        private String line(DataInputStream in) throws IOException {
            StringBuilder b = new StringBuilder();
            for (int c = in.read(); c != '\n'; c = in.read()) {
                if (c < 0) throw new IOException("closed");
                if (c != '\r') b.append((char) c);
            }
            return b.toString();
        }

        synchronized void frame(int opcode, byte[] payload) {
            try {
                ByteArrayOutputStream f = new ByteArrayOutputStream();
                f.write(0x80 | opcode);
                if (payload.length < 126) {
                    f.write(payload.length);
                } else {
                    f.write(126);
                    f.write(payload.length >> 8);
                    f.write(payload.length & 255);
                }
                f.write(payload);
                out.write(f.toByteArray());
                out.flush();
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        void send(JsonNode msg) {
            frame(0x1, msg.toString().getBytes(StandardCharsets.UTF_8));
        }

        void close() {
            synchronized (s) {
                peers.remove(this);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @SuppressWarnings("unchecked")
        private void onMessage(String text) throws IOException {
            JsonNode msg = State.M.readTree(text);
            synchronized (s) {
                Object[] me = peers.get(this);
                if (me == null || !s.users.containsKey(me[0])) return;
                String user = (String) me[0];
                Set<String> subs = (Set<String>) me[1];
                for (String op : new String[]{"subscribe", "unsubscribe"}) {
                    for (String channel : State.strings(msg.get(op))) {
                        for (String circle : s.mine(user, State.strings(msg.get("circles")))) {
                            if (op.equals("subscribe")) subs.add(channel + ":" + circle);
                            else subs.remove(channel + ":" + circle);
                        }
                    }
                }
                if (msg.path("location").isObject()) {
                    ObjectNode location = msg.get("location").deepCopy();
                    List<String> circles = s.mine(user, State.strings(location.get("circles")));
                    circles.removeIf(circle -> !s.mode(user, circle).equals("anytime"));
                    if (circles.isEmpty()) return;
                    location.put("user_id", user).set("circles", State.array(circles));
                    s.live.put(user, location);
                    for (Map.Entry<Peer, Object[]> other : peers.entrySet()) {
                        if (other.getValue()[0].equals(user)) continue;
                        List<String> shared = new ArrayList<>();
                        for (String circle : circles) {
                            if (((Set<String>) other.getValue()[1]).contains("locations:" + circle) && s.member((String) other.getValue()[0], circle)) shared.add(circle);
                        }
                        if (!shared.isEmpty()) other.getKey().send(locations(location, shared, false));
                    }
                }
                JsonNode request = msg.path("location_request");
                String circle = request.path("circle").asText(), target = request.path("user_id").asText();
                if (request.isObject() && s.member(user, circle) && s.member(target, circle)) {
                    ObjectNode ask = State.M.createObjectNode();
                    ask.putObject("location_request").put("max_time", 30).put("max_count", 5).put("circle", circle);
                    for (Map.Entry<Peer, Object[]> other : peers.entrySet()) {
                        if (other.getValue()[0].equals(target) && ((Set<String>) other.getValue()[1]).contains("location_request:" + circle)) {
                            other.getKey().send(ask);
                        }
                    }
                    ObjectNode last = s.live.get(target);
                    if (last != null && s.mode(target, circle).equals("anytime")) send(locations(last, List.of(circle), true));
                }
            }
        }
    }

    private static ObjectNode locations(ObjectNode location, List<String> circles, boolean cached) {
        ObjectNode msg = State.M.createObjectNode(), copy = location.deepCopy();
        copy.set("circles", State.array(circles));
        msg.putArray("locations").addObject().put("cached", cached).set("location", copy);
        return msg;
    }
}
