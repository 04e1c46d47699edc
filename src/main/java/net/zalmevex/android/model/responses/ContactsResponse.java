package net.zalmevex.android.model.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

/**
 * The contact hashes that belong to registered users: {"status":"ok","matches":[...]}.
 */
public class ContactsResponse extends BaseResponse {

    @JsonProperty("matches")
    private Set<String> matches;

    public Set<String> getMatches() {
        return matches;
    }
}
