// Stand-in for the Zendesk SDK 1.x com.zendesk.util.CollectionUtils (the one helper the app calls).
package com.zendesk.util;

import java.util.Collection;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
