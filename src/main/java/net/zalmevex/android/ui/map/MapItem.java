/*
 * Base class for DistanceClusterer items: isLeaf marks the items that are merged, and getLeaves
 * expands an item at a squared distance threshold.
 */
package net.zalmevex.android.ui.map;

import java.util.ArrayList;

public abstract class MapItem extends SimpleClusterItem {
    public MapItem(double lat, double lng) {
        super(lat, lng);
    }

    public abstract boolean isLeaf();

    public abstract ArrayList<MapItem> getLeaves(double minDistance);
}
