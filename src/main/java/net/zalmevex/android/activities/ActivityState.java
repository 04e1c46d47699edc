/*
 * Lifecycle state enum; isActive is true only for CREATED and RESUMED, and false for NONE, PAUSED
 * and DESTROYED.
 */
package net.zalmevex.android.activities;

@Deprecated
public enum ActivityState {
    NONE,
    CREATED,
    RESUMED,
    PAUSED,
    DESTROYED;

    @Deprecated
    public final boolean isActive() {
        return CREATED == this || RESUMED == this;
    }
}
