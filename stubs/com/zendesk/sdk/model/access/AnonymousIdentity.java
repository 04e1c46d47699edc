// Stand-in for the Zendesk SDK 1.x com.zendesk.sdk.model.access.AnonymousIdentity and its Builder.
package com.zendesk.sdk.model.access;

/**
 * The Builder collects an optional email, name and external id, leaving unset ones null, and build
 * wraps them in an identity whose toString lists all three.
 */
public final class AnonymousIdentity implements Identity {

    private final String email;
    private final String name;
    private final String externalId;

    AnonymousIdentity(String email, String name, String externalId) {
        this.email = email;
        this.name = name;
        this.externalId = externalId;
    }

    @Override
    public String toString() {
        return "AnonymousIdentity{email=" + email + ", name=" + name + ", externalId=" + externalId + "}";
    }

    public static final class Builder {
        private String email;
        private String name;
        private String externalId;

        public Builder withEmailIdentifier(String email) {
            this.email = email;
            return this;
        }

        public Builder withNameIdentifier(String name) {
            this.name = name;
            return this;
        }

        public Builder withExternalIdentifier(String externalId) {
            this.externalId = externalId;
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity(email, name, externalId);
        }
    }
}
