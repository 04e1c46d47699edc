package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.security.jwt.JwtHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/** Round trips over HTTPS to the stand-in of the app's server: two users, a circle, its invitation. */
public class StandInServerTest {
    private static StandInServer server;
    private static int port;

    @BeforeClass public static void start() throws Exception {
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            System.setProperty("javax.net.ssl.trustStore", "stubs/server/truststore.p12");
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        }
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new StandInServer();
        server.start(port);
    }

    @AfterClass public static void stop() throws Exception {
        server.stop();
    }

    private static JsonNode call(String method, String path, String token, String body) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://localhost:" + port + "/api/v3/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Client-ID " + token);
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return State.M.readTree(in);
        }
    }

    /** Forward verification by the texted code, registration, session; returns {user, token}. */
    private static String[] signUp(String phone, String name) throws Exception {
        String dev = "{\"phone\":\"" + phone + "\",\"dev\":\"d-" + name + "\"";
        assertEquals("ok", call("POST", "verify/?l=en", null, dev + "}").get("status").asText());
        String sms = server.outbox().get(server.outbox().size() - 1).text;
        assertEquals("validation", call("POST", "authenticate/?l=en", null, dev + ",\"code\":\"x\"}").get("type").asText());
        JsonNode auth = call("POST", "authenticate/?l=en", null, dev + ",\"code\":\"" + sms.replaceAll("\\D", "") + "\"}");
        assertEquals("", auth.get("user").asText());
        String authId = auth.get("auth_id").asText();
        String user = call("POST", "register/", null, "{\"name\":\"" + name + "\",\"lang\":\"en\",\"auth_id\":\"" + authId + "\"}").get("user").asText();
        return new String[]{user, login(user, authId, name)};
    }

    private static String login(String user, String authId, String name) throws Exception {
        JsonNode session = call("POST", "session/", null, "{\"user\":\"" + user + "\",\"auth_id\":\"" + authId + "\",\"dev\":\"d-" + name + "\",\"app\":335}");
        return session.get("auth_token").asText();
    }

    @Test public void circleAndInvitationReachTheSecondUser() throws Exception {
        String[] anna = signUp("+4915111111111", "Anna");
        String phoneBob = "+4915122222222";
        JsonNode reverse = call("POST", "verify/reverse/?l=en", null, "{\"phone\":\"" + phoneBob + "\",\"dev\":\"d-Bob\"}");
        String ask = "{\"phone\":\"" + phoneBob + "\",\"request_id\":\"" + reverse.get("request_id").asText() + "\",\"dev\":\"d-Bob\"}";
        assertEquals("not_verified", call("POST", "authenticate/reverse/", null, ask).get("type").asText());
        server.receiveSms(phoneBob, reverse.get("request_id").asText());
        String authBob = call("POST", "authenticate/reverse/", null, ask).get("auth_id").asText();
        String bob = call("POST", "register/", null, "{\"name\":\"Bob\",\"auth_id\":\"" + authBob + "\"}").get("user").asText();
        String bobToken = login(bob, authBob, "Bob");

        JsonNode init = call("POST", "circleinit/", anna[1],
                "{\"circle\":{\"title\":\"Family\"},\"invitations\":[{\"name\":\"Bob\",\"phone\":[\"" + phoneBob + "\"]}]}");
        assertEquals("ok", init.get("join").get("status").asText());
        String circle = init.get("circle").get("model").get("_id").asText();
        assertEquals(circle, init.get("user").get("model").get("circles").get(0).asText());

        JsonNode invitations = call("GET", "invitation/?user=" + bob, bobToken, null).get("models");
        assertEquals(1, invitations.size());
        assertEquals("Anna", invitations.get(0).get("creator_name").asText());
        assertEquals("ok", call("PUT", "joincircle/?user=" + bob + "&circle=" + circle, bobToken, "").get("status").asText());
        assertEquals(2, call("GET", "user/?circle=" + circle, anna[1], null).get("models").size());
        assertEquals(0, call("GET", "invitation/?user=" + bob, bobToken, null).get("models").size());

        String fresh = login(bob, authBob, "Bob");
        assertTrue(JwtHelper.decode(fresh).getClaims().contains(circle));
        JsonNode events = call("GET", "event/?circle=" + circle + "&count=100&start_index=0", fresh, null);
        assertEquals(3, events.get("page_count").asInt());
    }
}
