package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's server: the live-location web socket (wss://host/ws/v2/?auth_token=..).
 * Sockets subscribe per circle to "locations" and "location_request"; a member's "location" goes
 * to the other members' sockets subscribed to a shared circle, a "location_request" to the asked
 * member's sockets (the asker gets the last known location at once, marked cached).
 */
final class LiveSocket extends WebSocketServer {
    private final State s;
    /** socket -> {user, subscriptions "channel:circle"}; guarded by s. */
    private final Map<WebSocket, Object[]> sockets = new HashMap<>();
    private volatile Exception failure;

    LiveSocket(State s, InetSocketAddress address, SSLContext ssl) {
        super(address);
        this.s = s;
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
    }

    /** Starts and waits until the port is bound. */
    void startAndWait() throws Exception {
        start();
        for (int i = 0; i < 200 && failure == null; i++) {
            ServerSocketChannel channel = (ServerSocketChannel) field("server");
            if (channel != null && channel.socket().isBound()) { Thread.sleep(500); return; }
            Thread.sleep(25);
        }
        throw new IllegalStateException("web socket did not start on " + getAddress(), failure);
    }

    /** Stops and frees the port: the library leaves its selector, and with it the port, open. */
    void shutdown() throws Exception {
        stop();
        Selector selector = (Selector) field("selector");
        if (selector != null) selector.close();
    }

    private Object field(String name) throws Exception {
        Field f = WebSocketServer.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(this);
    }

    @Override public void onOpen(WebSocket socket, ClientHandshake handshake) {
        String token = null;
        String query = URI.create(handshake.getResourceDescriptor()).getRawQuery();
        try {
            if (query != null) for (String pair : query.split("&")) {
                if (pair.startsWith("auth_token=")) token = URLDecoder.decode(pair.substring(11), "UTF-8");
            }
        } catch (Exception ignored) {
        }
        synchronized (s) {
            String user = s.sessionUser(token);
            if (user == null) socket.close(1011, "auth");
            else sockets.put(socket, new Object[]{user, new HashSet<String>()});
        }
    }

    @Override public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        synchronized (s) {
            sockets.remove(socket);
        }
    }

    @Override public void onError(WebSocket socket, Exception e) { e.printStackTrace();
    }

    @Override @SuppressWarnings("unchecked") public void onMessage(WebSocket socket, String text) {
        JsonNode msg;
        try {
            msg = State.M.readTree(text);
        } catch (Exception e) {
            return;
        }
        synchronized (s) {
            Object[] me = sockets.get(socket);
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
                for (Map.Entry<WebSocket, Object[]> other : sockets.entrySet()) {
                    if (other.getValue()[0].equals(user)) continue;
                    List<String> shared = new ArrayList<>();
                    for (String circle : circles) if (((Set<String>) other.getValue()[1]).contains("locations:" + circle)) shared.add(circle);
                    if (!shared.isEmpty()) send(other.getKey(), location.deepCopy(), shared, false);
                }
            }
            JsonNode request = msg.path("location_request");
            String circle = request.path("circle").asText(), target = request.path("user_id").asText();
            if (request.isObject() && s.member(user, circle) && s.member(target, circle)) {
                ObjectNode ask = State.M.createObjectNode();
                ask.putObject("location_request").put("max_time", 30).put("max_count", 5).put("circle", circle);
                for (Map.Entry<WebSocket, Object[]> other : sockets.entrySet()) {
                    if (other.getValue()[0].equals(target) && ((Set<String>) other.getValue()[1]).contains("location_request:" + circle)) {
                        other.getKey().send(ask.toString());
                    }
                }
                ObjectNode last = s.live.get(target);
                if (last != null && s.mode(target, circle).equals("anytime")) send(socket, last.deepCopy(), List.of(circle), true);
            }
        }
    }

    private static void send(WebSocket socket, ObjectNode location, List<String> circles, boolean cached) {
        location.set("circles", State.array(circles));
        ObjectNode msg = State.M.createObjectNode();
        msg.putArray("locations").addObject().put("cached", cached).set("location", location);
        socket.send(msg.toString());
    }
}
