package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's server: circle feeds (events, messages, check-ins, alerts, zone
 * actions, requests), zones, images (image host) and trackings/consistency/status (status host).
 */
final class Feeds {
    private final State s;

    Feeds(State s) {
        this.s = s;
    }

    ObjectNode route(Call c) throws Exception {
        if (c.is("GET", "event")) return events(c);
        if (c.is("POST", "message")) {
            if (c.text("_id") != null && s.messages.containsKey(c.text("_id"))) throw new Call.Fail("duplicate_id");
            ObjectNode m = post(c, 7, "message");
            s.messages.put(m.get("_id").asText(), m);
            return State.ok("model", m);
        }
        if (c.is("POST", "checkin")) return State.ok("model", post(c, 8, "checkin"));
        if (c.is("POST", "alert")) return State.ok("model", post(c, 9, "alert"));
        if (c.is("POST", "zoneaction")) return State.ok("model", post(c, 10, "zoneaction"));
        if (c.is("GET", "zone")) {
            List<String> circles = s.mine(c.me(), c.list("circles"));
            List<JsonNode> found = new ArrayList<>();
            for (ObjectNode z : s.zones.values()) if (shared(circles, z)) found.add(z);
            return page(c, found, "total_count");
        }
        if (c.is("POST", "zone")) return zone(c, ((ObjectNode) c.body.deepCopy()).put("_id", s.id()), 12);
        if (c.is("PUT", "zone", null)) {
            ObjectNode old = s.zones.get(c.seg.get(1));
            if (old == null || !shared(s.circlesOf(c.me()), old)) throw new Call.Fail("not_found");
            ObjectNode zone = old.deepCopy();
            zone.setAll((ObjectNode) c.body);
            return zone(c, zone.put("_id", c.seg.get(1)), 13);
        }
        if (c.is("DELETE", "zone", null)) {
            ObjectNode zone = s.zones.get(c.seg.get(1));
            if (zone == null || !shared(s.circlesOf(c.me()), zone)) throw new Call.Fail("not_found");
            s.zones.remove(c.seg.get(1));
            for (ObjectNode settings : s.settings.values()) {
                settings.with("in").remove(c.seg.get(1));
                settings.with("out").remove(c.seg.get(1));
            }
            for (String circle : State.strings(zone.get("circles"))) s.event(circle, c.me, 14, "zone", zone);
            return State.ok("model", zone);
        }
        if (c.is("POST", "image")) return image(c);
        if (c.is("GET", "image")) {
            List<String> circles = s.mine(c.me(), c.list("circle")), ids = c.list("_id");
            boolean idsOnly = !"false".equals(c.q("ids_only"));
            List<JsonNode> found = new ArrayList<>();
            for (ObjectNode image : s.images.values()) {
                if (shared(circles, image) && (ids.isEmpty() || ids.contains(image.get("_id").asText()))) {
                    found.add(idsOnly ? image.get("_id") : image);
                }
            }
            return page(c, found, "total_count").put("page", c.num("page", 0));
        }
        if (c.is("POST", "tracking")) return keep(c, s.trackings);
        if (c.is("POST", "consistency")) return keep(c, s.consistencies);
        if (c.is("GET", "status")) {
            ObjectNode answer = State.ok(), trackings = answer.putObject("trackings"), consistencies = answer.putObject("consistencies");
            for (String circle : s.mine(c.me(), c.list("circle"))) {
                ObjectNode t = trackings.putObject(circle), k = consistencies.putObject(circle);
                for (Map.Entry<String, ObjectNode> e : s.trackings.getOrDefault(circle, Map.of()).entrySet()) {
                    if (s.member(e.getKey(), circle) && !s.mode(e.getKey(), circle).equals("never")) t.set(e.getValue().get("_id").asText(), e.getValue());
                }
                for (Map.Entry<String, ObjectNode> e : s.consistencies.getOrDefault(circle, Map.of()).entrySet()) {
                    if (s.member(e.getKey(), circle)) k.set(e.getValue().get("_id").asText(), e.getValue());
                }
            }
            return answer;
        }
        return null;
    }

    private static boolean shared(List<String> circles, ObjectNode model) {
        for (String circle : State.strings(model.get("circles"))) if (circles.contains(circle)) return true;
        return false;
    }

    private ObjectNode page(Call c, List<JsonNode> found, String totalKey) {
        int count = Math.max(1, c.num("count", 200)), from = Math.max(0, c.num("page", 0)) * count;
        ArrayNode models = State.M.createArrayNode();
        for (int i = from; i < Math.min(found.size(), from + count); i++) models.add(found.get(i));
        return State.ok("models", models).put("page_count", models.size()).put(totalKey, found.size());
    }

    private ObjectNode events(Call c) throws Call.Fail {
        String circle = c.q("circle");
        s.requireMember(c.me(), circle);
        int start = c.num("start_index", 0), count = c.num("count", 100), last = start - 1;
        ArrayNode models = State.M.createArrayNode();
        for (ObjectNode e : s.events.getOrDefault(circle, List.of())) {
            if (e.get("i").asInt() >= start && models.size() < count) {
                models.add(e);
                last = e.get("i").asInt();
            }
        }
        return State.ok("models", models).put("page_count", models.size()).put("count", count).put("last_index", last);
    }

    /** Keeps a posted model by the caller in the circles named that the caller belongs to, one event each. */
    private ObjectNode post(Call c, int type, String modelType) throws Call.Fail {
        ObjectNode m = c.body.deepCopy();
        List<String> circles = s.mine(c.me(), State.strings(m.get("circles")));
        if (circles.isEmpty() || !m.has("circles")) throw new Call.Fail("data");
        if (!m.hasNonNull("_id")) m.put("_id", s.id());
        // a location posted to alert/ or checkin/ is kept as that type (the app reads it back)
        if ((type == 8 || type == 9) && !m.hasNonNull("type")) m.put("type", modelType);
        m.put("creator", c.me).put("created", s.now()).set("circles", State.array(circles));
        for (String circle : circles) s.event(circle, c.me, type, modelType, m);
        return m;
    }

    private ObjectNode zone(Call c, ObjectNode zone, int type) throws Call.Fail {
        List<String> circles = s.mine(c.me, State.strings(zone.get("circles")));
        if (circles.isEmpty() || !zone.has("circles")) throw new Call.Fail("data");
        zone.set("circles", State.array(circles));
        s.zones.put(zone.get("_id").asText(), zone);
        for (String circle : circles) s.event(circle, c.me, type, "zone", zone.deepCopy());
        return State.ok("model", zone);
    }

    private ObjectNode image(Call c) throws Call.Fail {
        String data = c.text("data");
        if (data == null) throw new Call.Fail("data");
        String id = c.text("_id") != null ? c.text("_id") : s.id();
        ObjectNode old = s.images.get(id);
        if (old != null && !old.path("creator").asText().equals(c.me())) throw new Call.Fail("duplicate_id");
        if (old == null) {
            ObjectNode image = c.body.deepCopy();
            image.remove("data");
            image.put("_id", id).put("creator", c.me()).put("created", s.now()).put("is_uploading", false)
                    .set("circles", State.array(s.mine(c.me, State.strings(c.body.get("circles")))));
            if (!c.body.has("circles") || c.body.get("circles").size() == 0) image.putArray("circles");
            s.images.put(id, image);
            s.imageData.put(id, Base64.getMimeDecoder().decode(data));
        }
        return State.ok("model", s.images.get(id));
    }

    /** The image scaled down to the width a size like "w320" names; "original" as uploaded. */
    byte[] imageBytes(String id, String size) throws Exception {
        byte[] data = s.imageData.get(id);
        if (data == null || !size.matches("w[0-9]+")) return data;
        BufferedImage in = ImageIO.read(new ByteArrayInputStream(data));
        int width = Integer.parseInt(size.substring(1));
        if (in == null || in.getWidth() <= width) return data;
        int height = Math.max(1, in.getHeight() * width / in.getWidth());
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        out.createGraphics().drawImage(in.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        return bytes.toByteArray();
    }

    /** Keeps a tracking or consistency as the caller's latest in each of its circles. */
    private ObjectNode keep(Call c, Map<String, Map<String, ObjectNode>> store) throws Call.Fail {
        ObjectNode m = c.body.deepCopy();
        List<String> circles = s.mine(c.me(), State.strings(m.get("circles")));
        m.put("_id", s.id()).put("creator", c.me).put("created", s.now());
        for (String circle : circles) store.computeIfAbsent(circle, k -> new HashMap<>()).put(c.me, m);
        return State.ok();
    }
}
