/*
 * Marker interface that gives the Mixpanel backend its own injectable type over TrackingBackend.
 */
package net.zalmevex.android.tracking.mixpanel;

import net.zalmevex.android.tracking.TrackingBackend;

public interface MixpanelTracker extends TrackingBackend {
}
