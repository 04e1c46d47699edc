/*
 * Factory for the contacts request body. create wraps the given hash set, and a null set throws
 * NullPointerException.
 */
package net.zalmevex.android.model.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

public abstract class ContactsRequest {

    public static ContactsRequest create(final Set<String> list) {
        return new AutoValue_ContactsRequest(list);
    }

    @JsonProperty("hash")
    abstract Set<String> hash();
}
