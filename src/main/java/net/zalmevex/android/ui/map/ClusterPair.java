/*
 * A binary tree node that joins two map items at the midpoint of their coordinates and records the
 * squared distance at which they were merged. getLeaves either returns the node whole or expands
 * both children, depending on a threshold.
 */
package net.zalmevex.android.ui.map;

import java.util.ArrayList;
import java.util.Collections;

public final class ClusterPair extends MapItem {
    private final MapItem first;
    private final MapItem second;
    private final double distance;

    public ClusterPair(MapItem p1, MapItem p2, double distance) {
        super((p1.position.latitude + p2.position.latitude) / 2, (p1.position.longitude + p2.position.longitude) / 2);
        first = p1;
        second = p2;
        this.distance = distance;
    }

    @Override
    public boolean isLeaf() {
        // The node reports itself as a leaf, so DistanceClusterer keeps merging pairs into larger
        // pairs.
        return true;
    }

    @Override
    public ArrayList<MapItem> getLeaves(double minDistance) {
        ArrayList<MapItem> leaves;
        // For example, with distance 4 a threshold of 5 returns this pair, and a threshold of 3
        // expands both children recursively. Since squared distances are never negative, a
        // threshold of -1 expands the node fully.
        if (minDistance >= distance) {
            leaves = new ArrayList<>(Collections.singletonList((MapItem) this));
        } else {
            leaves = new ArrayList<>();
            leaves.addAll(first.getLeaves(minDistance));
            leaves.addAll(second.getLeaves(minDistance));
        }
        return leaves;
    }
}
