package net.zalmevex.android.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.zalmevex.android.logging.Logger;

public final class JwtCircleParser {

    /**
     * Takes a JWT-token and extracts the value in the {@code circles} claim.
     *
     * @param token The JWT authentication token.
     * @return The value inside the {@code circles} claim of the token, or {@code null} if there is
     * an error in parsing or the token is null.
     */
    public static String[] parseCircles(String token) {
        if (token != null) {
            try {
                final org.springframework.security.jwt.Jwt jwt = org.springframework.security.jwt.JwtHelper.decode(token);
                final JSONObject tokenClaims = new JSONObject(jwt.getClaims());
                // A missing or non-array circles claim throws JSONException and yields null. An
                // empty array yields an empty array, not null.
                final JSONArray circles = tokenClaims.getJSONArray("circles");
                final String[] circleStrings = new String[circles.length()];
                for (int i = 0; i < circles.length(); i++) {
                    circleStrings[i] = circles.getString(i);
                }
                return circleStrings;
            } catch (JSONException | IllegalArgumentException e) {
                Logger.logException(e, e.getMessage());
            }
        }
        return null;
    }

}
