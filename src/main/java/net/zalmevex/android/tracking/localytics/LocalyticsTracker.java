/*
 * Adds a read of the Localytics install id to the common TrackingBackend operations.
 */
package net.zalmevex.android.tracking.localytics;

import net.zalmevex.android.tracking.TrackingBackend;

public interface LocalyticsTracker extends TrackingBackend {
    String getInstallId();
}
