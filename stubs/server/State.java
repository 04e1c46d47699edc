package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.springframework.security.jwt.JwtHelper;
import org.springframework.security.jwt.crypto.sign.MacSigner;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the app's server: the in-memory state of the stand-in server (users, sessions,
 * circles, invitations, zones, events, images, trackings, texts). Callers lock on it.
 */
final class State {
    static final ObjectMapper M = new ObjectMapper();
    /** The number the server texts from and that phones text for reverse verification. */
    static final String SERVER_NUMBER = "+15555550100";
    static final long LIFETIME = TimeUnit.DAYS.toMillis(30);
    static final List<String> MODES = List.of("anytime", "places", "never");

    final SecureRandom random = new SecureRandom();
    private final MacSigner signer = new MacSigner(Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
    final Map<String, ObjectNode> users = new LinkedHashMap<>(), settings = new HashMap<>(), circles = new LinkedHashMap<>(),
            invitations = new LinkedHashMap<>(), zones = new LinkedHashMap<>(), images = new LinkedHashMap<>(),
            messages = new HashMap<>(), live = new HashMap<>();
    final Map<String, byte[]> imageData = new HashMap<>();
    /** phone -> user id, auth_id -> user id, auth_id -> verified phone not yet registered, phone -> code. */
    final Map<String, String> phoneUser = new HashMap<>(), authUser = new HashMap<>(), authPhone = new HashMap<>(), codes = new HashMap<>();
    /** request_id -> {phone, "confirmed" once the phone's text came in}. */
    final Map<String, String[]> reverse = new HashMap<>();
    /** token -> {user, dev, expiry ms}. */
    final Map<String, Object[]> sessions = new HashMap<>();
    final Map<String, List<ObjectNode>> events = new HashMap<>();
    /** circle -> member -> latest tracking / consistency. */
    final Map<String, Map<String, ObjectNode>> trackings = new HashMap<>(), consistencies = new HashMap<>();
    final List<StandInServer.Sms> outbox = new ArrayList<>();
    private long seq;

    static ObjectNode ok() {
        return M.createObjectNode().put("status", "ok");
    }

    static ObjectNode ok(String key, JsonNode value) {
        ObjectNode n = ok();
        n.set(key, value);
        return n;
    }

    static ObjectNode error(String type) {
        return M.createObjectNode().put("status", "error").put("type", type);
    }

    String id() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++seq);
    }

    long now() {
        return System.currentTimeMillis();
    }

    static String phone(String raw) {
        return raw == null ? null : raw.replaceAll("[^+0-9]", "");
    }

    static List<String> strings(JsonNode array) {
        List<String> out = new ArrayList<>();
        if (array != null) for (JsonNode n : array) if (!n.isNull()) out.add(n.asText());
        return out;
    }

    static ArrayNode array(Collection<String> values) {
        ArrayNode a = M.createArrayNode();
        for (String v : values) a.add(v);
        return a;
    }

    List<String> circlesOf(String user) {
        ObjectNode u = users.get(user);
        return u == null ? new ArrayList<>() : strings(u.get("circles"));
    }

    boolean member(String user, String circle) {
        return circlesOf(user).contains(circle);
    }

    void requireMember(String user, String circle) throws Call.Fail {
        if (!member(user, circle)) throw new Call.Fail("not_found");
    }

    /** The given circles the user belongs to; all of the user's circles when none are given. */
    List<String> mine(String user, List<String> asked) {
        List<String> out = new ArrayList<>(circlesOf(user));
        if (!asked.isEmpty()) out.retainAll(asked);
        return out;
    }

    List<String> members(String circle) {
        List<String> out = new ArrayList<>();
        for (String u : users.keySet()) if (member(u, circle)) out.add(u);
        return out;
    }

    String mode(String user, String circle) {
        JsonNode m = users.get(user).path("tracking").get(circle);
        return m == null || m.isNull() ? "anytime" : m.asText();
    }

    /** The user as clients see it: "on" tells whether a session is live. */
    ObjectNode user(String id) {
        ObjectNode u = users.get(id).deepCopy();
        boolean on = false;
        for (Object[] s : sessions.values()) on |= s[0].equals(id) && (Long) s[2] > now();
        return u.put("on", on);
    }

    ObjectNode settingsOf(String user) {
        return settings.computeIfAbsent(user, k -> M.createObjectNode().put("alert_push", true).put("alert_mail", true));
    }

    /** Issues a JWT for the user's session on a device; its circles claim lists the user's circles. */
    String session(String user, String dev) {
        sessions.values().removeIf(s -> s[0].equals(user) && s[1].equals(dev));
        long now = now(), exp = now + LIFETIME;
        ObjectNode claims = M.createObjectNode().put("user", user).put("dev", dev).put("iat", now / 1000).put("exp", exp / 1000);
        claims.put("jti", id()).set("circles", array(circlesOf(user)));
        String token = JwtHelper.encode(claims.toString(), signer).getEncoded();
        sessions.put(token, new Object[]{user, dev, exp});
        return token;
    }

    /** The user of a live session token, or null. */
    String sessionUser(String token) {
        Object[] s = token == null ? null : sessions.get(token);
        if (s == null || (Long) s[2] <= now() || !users.containsKey(s[0])) return null;
        JwtHelper.decodeAndVerify(token, signer);
        return (String) s[0];
    }

    void endSessions(String user, String dev) {
        for (Iterator<Object[]> it = sessions.values().iterator(); it.hasNext(); ) {
            Object[] s = it.next();
            if (s[0].equals(user) && (dev == null || dev.equals(s[1]))) it.remove();
        }
    }

    /** Appends an event to a circle's feed; indexes start at 1 and grow by one. */
    ObjectNode event(String circle, String publisher, int type, String modelType, JsonNode model) {
        List<ObjectNode> feed = events.computeIfAbsent(circle, k -> new ArrayList<>());
        ObjectNode e = M.createObjectNode().put("_id", id()).put("c", circle).put("p", publisher).put("t", type)
                .put("mt", modelType).put("d", now()).put("i", feed.size() + 1);
        e.set("m", model);
        feed.add(e);
        return e;
    }

    void text(String to, String text) {
        outbox.add(new StandInServer.Sms(SERVER_NUMBER, to, text));
    }

    /** Adds a user to a circle; the invitations it consumes go into the joined event's "di". */
    void join(String user, String circle, Collection<String> consumed) {
        ObjectNode u = users.get(user);
        LinkedHashSet<String> cs = new LinkedHashSet<>(strings(u.get("circles")));
        cs.add(circle);
        u.set("circles", array(cs));
        u.put("model_version", u.path("model_version").asInt() + 1);
        invitations.keySet().removeAll(consumed);
        event(circle, user, 0, "user", user(user)).set("di", array(consumed));
    }
}
