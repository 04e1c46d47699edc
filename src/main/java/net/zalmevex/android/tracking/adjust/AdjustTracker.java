/*
 * Marker interface that gives the Adjust backend its own injectable type over TrackingBackend.
 */
package net.zalmevex.android.tracking.adjust;

import net.zalmevex.android.tracking.TrackingBackend;

public interface AdjustTracker extends TrackingBackend {
}
