/*
 * Answers account calls on the shared State by matching the call's method and path segments in a
 * fixed order, and returns null when none of them matches. Sign-in runs verify, then authenticate,
 * then register for a phone with no user, then session. Verify stores a texted four-digit code, or
 * a reverse request that receiveSms confirms. Authenticate exchanges either one for a random auth
 * id mapped to the phone's user or, if there is none, to the phone. Register consumes an id mapped
 * to a phone, and session needs the user that its id maps to. User paths for anyone but the caller
 * fail as not_found, except reading a user who shares a circle with the caller.
 */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the app's server: phone verification (forward by texted code, reverse by the
 * phone's text), authenticate, register, sessions, user, settings and contact matching.
 */
final class Accounts {
    private static final String[] SETTINGS = {"gcm", "lang", "region", "alert_push", "alert_mail", "tz", "in", "out", "deleted_images"};
    private final State s;

    Accounts(State s) {
        this.s = s;
    }

    ObjectNode route(Call c) throws Exception {
        if (c.is("POST", "verify")) return verify(c, false);
        if (c.is("POST", "verify", "reverse")) return verify(c, true);
        if (c.is("POST", "authenticate")) return authenticate(c, false);
        if (c.is("POST", "authenticate", "reverse")) return authenticate(c, true);
        if (c.is("POST", "register")) return register(c);
        if (c.is("POST", "session")) return login(c);
        if (c.is("DELETE", "session")) {
            if (c.me != null) {
                s.sessions.remove(c.token);
                s.endSessions(c.me, c.q("dev"));
            }
            return State.ok();
        }
        if (c.seg.size() >= 2 && c.seg.get(0).equals("user") && !c.seg.get(1).equals(c.me())
                && !(c.is("GET", "user", null) && s.users.containsKey(c.seg.get(1)) && shares(c.me, c.seg.get(1)))) {
            throw new Call.Fail("not_found");
        }
        if (c.is("GET", "user", null)) return State.ok("model", s.user(c.seg.get(1)));
        if (c.is("PUT", "user", null)) return updateUser(c);
        if (c.is("DELETE", "user", null)) return deleteUser(c.me);
        if (c.is("GET", "user", null, "settings")) return State.ok("model", s.settingsOf(c.me).deepCopy());
        if (c.is("PUT", "user", null, "settings")) {
            ObjectNode settings = s.settingsOf(c.me);
            for (Iterator<Map.Entry<String, JsonNode>> it = c.body.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> f = it.next();
                if (!f.getKey().equals("_id") && !f.getValue().isNull()) settings.set(f.getKey(), f.getValue());
            }
            return State.ok("model", settings.deepCopy());
        }
        if (c.is("PUT", "user", null, "settings", null, null, null)) return subscribe(c);
        if (c.is("POST", "contacts")) {
            List<String> matches = new ArrayList<>();
            List<String> hashes = State.strings(c.body.get("hash"));
            for (Map.Entry<String, String> p : s.phoneUser.entrySet()) {
                if (!p.getValue().equals(c.me()) && hashes.contains(sha256(p.getKey()))) matches.add(sha256(p.getKey()));
            }
            return State.ok("matches", State.array(matches));
        }
        return null;
    }

    private boolean shares(String me, String other) {
        for (String circle : s.circlesOf(me)) if (s.member(other, circle)) return true;
        return false;
    }

    /** A text came in to the server's number: it confirms the reverse verification it names. */
    void receiveSms(String from, String text) {
        for (Map.Entry<String, String[]> r : s.reverse.entrySet()) {
            if (text != null && text.trim().equals(r.getKey()) && r.getValue()[0].equals(State.phone(from))) r.getValue()[1] = "confirmed";
        }
    }

    private ObjectNode verify(Call c, boolean reverse) throws Call.Fail {
        String phone = State.phone(c.text("phone"));
        if (phone == null || !phone.matches("\\+[1-9][0-9]{6,14}")) {
            throw Call.Fail.invalid("phone", "The phone number is invalid");
        }
        String requestId = s.id();
        if (reverse) {
            s.reverse.put(requestId, new String[]{phone, null});
        } else {
            String code = String.format("%04d", s.random.nextInt(10000));
            s.codes.put(phone, code);
            s.text(phone, "Your verification code is " + code);
        }
        ObjectNode v = State.ok().put("request_id", requestId).put("expiry", s.now() + 600_000).put("wait", 60000.0)
                .put("delivery", "sms").put("retry", true).put("provider", "stand-in");
        v.putArray("lvns").add(State.SERVER_NUMBER);
        return v;
    }

    private ObjectNode authenticate(Call c, boolean reverse) throws Call.Fail {
        String phone = State.phone(c.text("phone"));
        if (reverse) {
            String[] r = s.reverse.get(c.text("request_id"));
            if (r == null || !r[0].equals(phone)) throw new Call.Fail("not_found");
            if (r[1] == null) throw new Call.Fail("not_verified");
            s.reverse.remove(c.text("request_id"));
        } else {
            String code = s.codes.get(phone);
            if (code == null || !code.equals(c.text("code"))) {
                throw Call.Fail.invalid("code", "The code is invalid");
            }
            s.codes.remove(phone);
        }
        String authId = new BigInteger(130, s.random).toString(32);
        String user = s.phoneUser.get(phone);
        if (user != null) s.authUser.put(authId, user);
        else s.authPhone.put(authId, phone);
        return State.ok().put("user", user == null ? "" : user).put("auth_id", authId).put("phone", phone).put("provider", "stand-in");
    }

    private ObjectNode register(Call c) throws Call.Fail {
        String authId = c.text("auth_id");
        String phone = s.authPhone.get(authId);
        if (phone == null) throw new Call.Fail("missing_verification");
        if (s.phoneUser.containsKey(phone)) throw new Call.Fail("duplicate_id");
        s.authPhone.remove(authId);
        String id = s.id();
        ObjectNode u = State.M.createObjectNode().put("_id", id).put("phone", phone).put("model_version", 0).put("version_alert", false)
                .put("alert", c.body.path("alert").asBoolean(false));
        for (String k : new String[]{"email", "name", "avatar"}) if (c.text(k) != null) u.put(k, c.text(k));
        u.set("tracking", c.body.path("tracking").isObject() ? c.body.get("tracking") : State.M.createObjectNode());
        u.putArray("circles");
        s.users.put(id, u);
        s.phoneUser.put(phone, id);
        s.authUser.put(authId, id);
        ObjectNode settings = s.settingsOf(id);
        for (String k : SETTINGS) if (c.body.hasNonNull(k)) settings.set(k, c.body.get(k));
        Set<String> inviters = new LinkedHashSet<>();
        for (ObjectNode inv : s.invitations.values()) {
            if (!inv.hasNonNull("user") && phones(inv).contains(phone)) {
                inv.put("user", id);
                inviters.add(inv.path("creator").asText());
            }
        }
        ObjectNode answer = State.ok().put("user", id);
        answer.set("pending_invitations_from", State.array(inviters));
        return answer;
    }

    static List<String> phones(ObjectNode invitation) {
        List<String> out = new ArrayList<>();
        for (String p : State.strings(invitation.get("phone"))) out.add(State.phone(p));
        return out;
    }

    private ObjectNode login(Call c) throws Call.Fail {
        String user = c.text("user"), dev = String.valueOf(c.text("dev"));
        if (user == null || !user.equals(s.authUser.get(c.text("auth_id"))) || !s.users.containsKey(user)) throw new Call.Fail("credentials");
        String token = s.session(user, dev);
        ObjectNode settings = s.settingsOf(user);
        for (String k : new String[]{"app", "osv", "os"}) if (c.body.hasNonNull(k)) settings.put(k, c.body.get(k).asText());
        long now = s.now();
        return State.ok().put("auth_token", token).put("started", now).put("expiration", now + State.LIFETIME)
                .put("lifetime", State.LIFETIME).put("gcm_invalid", false).put("gcm_rid_invalid", false);
    }

    private ObjectNode updateUser(Call c) throws Call.Fail {
        ObjectNode u = s.users.get(c.me), changes = State.M.createObjectNode();
        for (String k : new String[]{"email", "name", "avatar"}) if (c.text(k) != null) changes.put(k, c.text(k));
        if (c.body.has("alert")) changes.put("alert", c.body.get("alert").asBoolean());
        JsonNode tracking = c.body.get("tracking");
        if (tracking != null && tracking.isObject()) {
            for (Iterator<Map.Entry<String, JsonNode>> it = tracking.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> t = it.next();
                if (!State.MODES.contains(t.getValue().asText())) throw Call.Fail.invalid("tracking", "unknown mode");
                u.with("tracking").put(t.getKey(), t.getValue().asText());
            }
            changes.set("tracking", tracking);
        }
        changes.fields().forEachRemaining(f -> {
            if (!f.getKey().equals("tracking")) u.set(f.getKey(), f.getValue());
        });
        u.put("model_version", u.path("model_version").asInt() + 1);
        boolean hidden = "true".equals(c.q("hide_event"));
        for (String circle : s.circlesOf(c.me)) {
            ObjectNode e = s.event(circle, c.me, 5, "user", s.user(c.me));
            e.set("mc", changes);
            if (hidden) e.put("h", true);
        }
        return State.ok("model", s.user(c.me));
    }

    private ObjectNode deleteUser(String me) {
        List<String> circles = s.circlesOf(me);
        s.users.get(me).set("circles", State.array(List.of()));
        for (String circle : circles) s.event(circle, me, 6, "user", s.user(me));
        s.invitations.values().removeIf(inv -> me.equals(inv.path("user").asText(null)));
        s.endSessions(me, null);
        s.authUser.values().removeIf(me::equals);
        s.phoneUser.values().removeIf(me::equals);
        s.settings.remove(me);
        s.users.remove(me);
        return State.ok();
    }

    /** in/out notifications of a zone for one member: "out", and "in" of oneself, list the subscribed ids, "in" of others the unsubscribed. */
    private ObjectNode subscribe(Call c) throws Call.Fail {
        String dir = c.seg.get(3), zoneId = c.seg.get(4), member = c.seg.get(5);
        ObjectNode zone = s.zones.get(zoneId);
        if (!dir.equals("in") && !dir.equals("out")) throw new Call.Fail(404, "not_found");
        boolean shared = false;
        if (zone != null) for (String circle : State.strings(zone.get("circles"))) shared |= s.member(c.me, circle) && s.member(member, circle);
        if (!shared) throw new Call.Fail("not_found");
        boolean listed = c.body.path("subscribe").asBoolean() != (dir.equals("in") && !member.equals(c.me));
        ArrayNode list = s.settingsOf(c.me).with(dir).withArray(zoneId);
        for (int i = list.size() - 1; i >= 0; i--) if (list.get(i).asText().equals(member)) list.remove(i);
        if (listed) list.add(member);
        return State.ok();
    }

    /** The contact hash of a phone number: SHA-256 of its E.164 text, lower-case hex. */
    static String sha256(String phone) {
        try {
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(phone.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
