package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Stands in for the app's server: one request to the stand-in server (method, path, query, body, caller). */
final class Call {

    /** Ends a request: HTTP code, and for HTTP 200 the error type of {"status":"error","type":..}. */
    static final class Fail extends Exception {
        final int code;
        final String type;
        ObjectNode extra;

        Fail(int code, String type) {
            super(type, null, false, false);
            this.code = code;
            this.type = type;
        }

        Fail(String type) {
            this(200, type);
        }

        /** A validation error: {"status":"error","type":"validation","validation":[{field: message}]}. */
        static Fail invalid(String field, String message) {
            Fail f = new Fail("validation");
            f.extra = State.M.createObjectNode();
            f.extra.putArray("validation").addObject().put(field, message);
            return f;
        }
    }

    final String method;
    final List<String> seg;
    final Map<String, String> query;
    final JsonNode body;
    final String token;
    String me;

    Call(String method, List<String> seg, Map<String, String> query, JsonNode body, String authorization) {
        this.method = method;
        this.seg = seg;
        this.query = query;
        this.body = body;
        this.token = authorization != null && authorization.startsWith("Client-ID ") ? authorization.substring(10) : null;
    }

    /** Method and path match; a null part matches any segment. */
    boolean is(String method, String... parts) {
        if (!this.method.equals(method) || seg.size() != parts.length) return false;
        for (int i = 0; i < parts.length; i++) if (parts[i] != null && !parts[i].equals(seg.get(i))) return false;
        return true;
    }

    /** The signed-in caller; HTTP 401 without a live session. */
    String me() throws Fail {
        if (me == null) throw new Fail(401, "auth");
        return me;
    }

    String q(String key) {
        return query.get(key);
    }

    /** A comma-separated query value as a list (empty when absent). */
    List<String> list(String key) {
        String v = query.get(key);
        List<String> out = new ArrayList<>();
        if (v != null) for (String s : Arrays.asList(v.split(","))) if (!s.isEmpty()) out.add(s);
        return out;
    }

    int num(String key, int fallback) {
        try {
            return Integer.parseInt(query.get(key));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    String text(String field) {
        JsonNode n = body.get(field);
        return n == null || n.isNull() ? null : n.asText();
    }
}
