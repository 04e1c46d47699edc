/*
 * Factory and abstract getter for the subscribe body. create returns the immutable implementation.
 */
package net.zalmevex.android.model.requests;

import com.fasterxml.jackson.annotation.JsonGetter;

public abstract class SubscribeModel {

    public static SubscribeModel create(final boolean subscribe) {
        return new AutoValue_SubscribeModel(subscribe);
    }

    @JsonGetter
    public abstract boolean subscribe();
}
