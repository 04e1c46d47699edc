package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the app's server: circles (circleinit, get, update, join, leave; a member may also
 * take another member out), their members, invitations (create, resend, accept, decline) and
 * location requests.
 */
final class Circles {
    private final State s;

    Circles(State s) {
        this.s = s;
    }

    ObjectNode route(Call c) throws Exception {
        if (c.is("POST", "circleinit")) return init(c);
        if (c.is("GET", "circle")) {
            ArrayNode models = State.M.createArrayNode();
            for (String id : c.list("circle")) {
                if (s.circles.containsKey(id) && (s.member(c.me(), id) || invited(c.me, id))) models.add(s.circles.get(id));
            }
            return State.ok("models", models);
        }
        if (c.is("PUT", "circle", null)) return update(c);
        if (c.is("GET", "user")) {
            Set<String> ids = new LinkedHashSet<>();
            for (String circle : s.mine(c.me(), c.list("circle"))) ids.addAll(s.members(circle));
            ArrayNode models = State.M.createArrayNode();
            for (String id : ids) models.add(s.user(id));
            return State.ok("models", models);
        }
        if (c.is("PUT", "joincircle")) return join(c);
        if (c.is("PUT", "leavecircle")) return leave(c);
        if (c.is("GET", "invitation")) {
            if (c.q("user") != null && !c.q("user").equals(c.me())) throw new Call.Fail("auth");
            List<String> circles = s.mine(c.me(), c.list("circle"));
            ArrayNode models = State.M.createArrayNode();
            for (ObjectNode inv : s.invitations.values()) {
                if (c.me.equals(inv.path("user").asText(null)) || circles.contains(inv.path("circle").asText())) models.add(inv);
            }
            return State.ok("models", models);
        }
        if (c.is("POST", "invitation")) return State.ok("model", invite(c.me(), c.body.deepCopy()));
        if (c.is("PUT", "invitation", null)) return resend(c);
        if (c.is("DELETE", "invitation", null)) return decline(c);
        if (c.is("POST", "request")) return request(c);
        return null;
    }

    private boolean invited(String user, String circle) {
        for (ObjectNode inv : s.invitations.values()) {
            if (user.equals(inv.path("user").asText(null)) && circle.equals(inv.path("circle").asText())) return true;
        }
        return false;
    }

    private ObjectNode init(Call c) throws Call.Fail {
        String me = c.me();
        JsonNode body = c.body.path("circle");
        String id = s.id();
        ObjectNode circle = State.M.createObjectNode().put("_id", id).put("title", body.path("title").asText(""))
                .put("creator", me).put("auto_title", body.path("auto_title").asBoolean(false));
        if (body.hasNonNull("img")) circle.put("img", body.get("img").asText());
        s.circles.put(id, circle);
        s.join(me, id, List.of());
        ObjectNode answer = State.ok();
        answer.set("circle", State.ok("model", circle));
        answer.set("user", State.ok("model", s.user(me)));
        answer.set("join", State.ok());
        ArrayNode invitations = answer.putArray("invitations");
        for (JsonNode inv : c.body.path("invitations")) {
            try {
                ObjectNode copy = inv.deepCopy();
                invitations.add(State.ok("model", invite(me, copy.put("circle", id))));
            } catch (Call.Fail f) {
                invitations.add(State.error(f.type));
            }
        }
        return answer;
    }

    private ObjectNode update(Call c) throws Call.Fail {
        String id = c.seg.get(1);
        s.requireMember(c.me(), id);
        ObjectNode circle = s.circles.get(id), changes = State.M.createObjectNode();
        for (String k : new String[]{"title", "img"}) if (c.text(k) != null) changes.put(k, c.text(k));
        if (c.body.has("auto_title")) changes.put("auto_title", c.body.get("auto_title").asBoolean());
        circle.setAll(changes);
        s.event(id, c.me, 2, "circle", circle.deepCopy()).set("mc", changes);
        return State.ok("model", circle);
    }

    private ObjectNode join(Call c) throws Call.Fail {
        String circle = c.q("circle");
        if (!c.me().equals(c.q("user"))) throw new Call.Fail("auth");
        if (!s.member(c.me, circle)) {
            List<String> consumed = new ArrayList<>();
            for (ObjectNode inv : s.invitations.values()) {
                if (c.me.equals(inv.path("user").asText(null)) && inv.path("circle").asText().equals(circle)) consumed.add(inv.get("_id").asText());
            }
            if (consumed.isEmpty() || !s.circles.containsKey(circle)) throw new Call.Fail("not_found");
            s.join(c.me, circle, consumed);
        }
        return State.ok().put("model", circle);
    }

    private ObjectNode leave(Call c) throws Call.Fail {
        String circle = c.q("circle"), user = c.q("user");
        s.requireMember(c.me(), circle);
        s.requireMember(user, circle);
        ObjectNode u = s.users.get(user);
        List<String> circles = s.circlesOf(user);
        circles.remove(circle);
        u.set("circles", State.array(circles));
        u.with("tracking").remove(circle);
        u.put("model_version", u.path("model_version").asInt() + 1);
        s.trackings.getOrDefault(circle, new java.util.HashMap<>()).remove(user);
        s.consistencies.getOrDefault(circle, new java.util.HashMap<>()).remove(user);
        s.event(circle, c.me, 1, "user", s.user(user));
        return State.ok();
    }

    /** Creates an invitation of a circle; a registered invitee is linked by phone and gets a text. */
    private ObjectNode invite(String me, ObjectNode inv) throws Call.Fail {
        String circleId = inv.path("circle").asText();
        s.requireMember(me, circleId);
        ObjectNode circle = s.circles.get(circleId), creator = s.users.get(me);
        String id = s.id();
        inv.put("_id", id).put("creator", me).put("circle_name", circle.path("title").asText());
        for (String[] k : new String[][]{{"creator_name", "name"}, {"creator_image", "avatar"}, {"creator_email", "email"}}) {
            if (creator.hasNonNull(k[1])) inv.put(k[0], creator.get(k[1]).asText());
        }
        if (circle.hasNonNull("img")) inv.put("circle_image", circle.get("img").asText());
        link(inv);
        s.invitations.put(id, inv);
        notify(inv);
        s.event(circleId, me, 3, "invitation", inv.deepCopy());
        return inv;
    }

    private void link(ObjectNode inv) throws Call.Fail {
        inv.remove("user");
        for (String phone : Accounts.phones(inv)) {
            String user = s.phoneUser.get(phone);
            if (user != null && s.member(user, inv.path("circle").asText())) throw new Call.Fail("duplicate_id");
            if (user != null) inv.put("user", user);
        }
    }

    private void notify(ObjectNode inv) {
        for (String phone : Accounts.phones(inv)) {
            s.text(phone, inv.path("creator_name").asText("Someone") + " invites you to the circle \"" + inv.path("circle_name").asText() + "\"");
        }
    }

    private ObjectNode resend(Call c) throws Call.Fail {
        ObjectNode inv = s.invitations.get(c.seg.get(1));
        if (inv == null) throw new Call.Fail("not_found");
        s.requireMember(c.me(), inv.path("circle").asText());
        for (String k : new String[]{"phone", "email", "name", "lang", "region", "others"}) if (c.body.has(k)) inv.set(k, c.body.get(k));
        link(inv);
        notify(inv);
        s.event(inv.path("circle").asText(), c.me, 4, "invitation", inv.deepCopy());
        return State.ok("model", inv);
    }

    private ObjectNode decline(Call c) throws Call.Fail {
        ObjectNode inv = s.invitations.get(c.seg.get(1));
        if (inv == null) throw new Call.Fail(404, "not_found");
        String circle = inv.path("circle").asText();
        boolean invitee = c.me().equals(inv.path("user").asText(null));
        if (!invitee) s.requireMember(c.me, circle);
        s.invitations.remove(c.seg.get(1));
        s.event(circle, c.me, invitee ? 22 : 21, "invitation", inv);
        return State.ok("model", inv);
    }

    private ObjectNode request(Call c) throws Call.Fail {
        String recipient = c.text("recipient");
        ObjectNode req = State.M.createObjectNode().put("_id", s.id()).put("creator", c.me()).put("name", s.users.get(c.me).path("name").asText(""))
                .put("recipient", recipient).put("created", s.now());
        List<String> circles = s.mine(c.me, State.strings(c.body.get("circles")));
        circles.removeIf(circle -> !s.member(recipient, circle));
        if (circles.isEmpty()) throw new Call.Fail("not_found");
        req.set("circles", State.array(circles));
        for (String circle : circles) s.event(circle, c.me, 11, "request", req);
        return State.ok("model", req);
    }
}
