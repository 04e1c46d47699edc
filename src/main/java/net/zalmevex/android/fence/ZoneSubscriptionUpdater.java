/*
 * Declares one operation that sets a member's in or out zone subscription and reports errors as a
 * Throwable.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.callbacks.ValueCallback;

public interface ZoneSubscriptionUpdater {

    void updateZoneSubscription(String userId, boolean checked, boolean inDirection,
            String fence, String fenceName, ValueCallback<Throwable> callback);
}
