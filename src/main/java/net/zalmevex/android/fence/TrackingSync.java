/*
 * Declares tracking data handling: checking a consistency model with a success callback, storing
 * one tracking, and storing keyed maps of trackings and consistencies together with a user array.
 */
package net.zalmevex.android.fence;

import java.util.List;
import java.util.Map;

import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.ConsistencyModel;
import net.zalmevex.android.model.TrackingModel;

public interface TrackingSync {

    void checkConsistency(ConsistencyModel consistency, VoidCallback onSuccess);

    void storeTracking(TrackingModel tracking);

    void storeSyncData(Map<String, List<TrackingModel>> trackings,
            Map<String, List<ConsistencyModel>> consistencies, String[] users);
}
