/*
 * addItems builds the pair tree and getClusters cuts it. addItem and removeItem flatten the
 * current state back to items through getItems and rebuild the whole tree. The state lives in
 * rootCluster, the top of the tree, and singleItems, the items whose isLeaf is false and which are
 * never merged. viewWidth and viewHeight must be set to non-zero values from outside; otherwise
 * getClusters returns every item as its own cluster.
 */
package net.zalmevex.android.ui.map;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.StaticCluster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A custom clustering algorithm based on pairwise distances.
 * <p/>
 * Items marked as leaves are repeatedly merged, the two closest to each other
 * first, into a new cluster. This produces a tree of clusters, which is cut at
 * a distance derived from the camera zoom when the
 * clusters are requested. All other items always form a cluster of their own.
 */
public final class DistanceClusterer<T extends ClusterItem> implements Algorithm<MapItem> {

    public int viewWidth = 0;
    public int viewHeight = 0;
    /**
     * getClusters uses it as zoomLevel / 160.0, the factor that converts dp to pixels.
     */
    private final int zoomLevel;
    private MapItem rootCluster;
    private Collection<MapItem> singleItems;

    public DistanceClusterer(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    @Override
    public final void addItems(Collection<MapItem> ximItems) {
        // An empty collection leaves the previous tree and the single items untouched.
        if (ximItems.size() == 0) {
            return;
        }

        if (ximItems.size() == 1 && ximItems.iterator().next().isLeaf()) {
            // a single item is the root cluster itself
            rootCluster = ximItems.iterator().next();
        }

        double dist;
        double d;
        MapItem p1 = null;
        MapItem p2 = null;
        MapItem leaf2;


        ArrayList<MapItem> markers = new ArrayList<>();
        // singleItems is replaced on every call, but rootCluster is replaced only when at least
        // one leaf is present.
        singleItems = new ArrayList<>();
        for (MapItem item : ximItems) {
            if (item.isLeaf()) {
                markers.add(item);
            } else {
                singleItems.add(item);
            }
        }

        Iterator<MapItem> iterator;


        // Each round scans all ordered pairs for the smallest squared distance and replaces that
        // pair with a ClusterPair, so n leaves take n-1 rounds of quadratic scans.
        while (markers.size() > 1) {
            p1 = null;
            p2 = null;
            dist = Double.MAX_VALUE;
            for (MapItem leaf : markers) {
                iterator = markers.iterator();
                while (iterator.hasNext()) {
                    leaf2 = iterator.next();
                    // Items that are equal by equals() are never paired with each other.
                    if (leaf.equals(leaf2)) {
                        continue;
                    }

                    // Squared distance in projected units, with no square root taken, so the
                    // threshold in getClusters is squared as well.
                    d = (leaf.point.x - leaf2.point.x) * (leaf.point.x - leaf2.point.x) + (leaf.point.y - leaf2.point.y) * (leaf.point
                            .y - leaf2.point.y);

                    if (d < dist) {
                        dist = d;
                        p1 = leaf;
                        p2 = leaf2;
                    }

                    // Zero is the smallest possible distance, so the scan stops as soon as two
                    // points coincide.
                    if (dist == 0) {
                        break;
                    }
                }

                if (dist == 0)
                    break;

            }

            markers.remove(p1);
            markers.remove(p2);
            if (p1 != null && p2 != null) {
                // The new pair competes in the next round like any other leaf.
                markers.add(new ClusterPair(p1, p2, dist));
            }
        }

        if (markers.size() > 0) {
            rootCluster = markers.get(0);
        }
    }

    @Override
    public final void addItem(MapItem item) {
        // The current tree is flattened to its items, the new item is added, and everything is
        // merged again.
        Collection<MapItem> items = getItems();
        items.add(item);
        addItems(items);
    }

    @Override
    public final void removeItem(MapItem item) {
        Collection<MapItem> items = getItems();
        items.remove(item);
        // Clearing first matters: addItems returns early on an empty collection and keeps the old
        // root when it finds no leaves.
        clearItems();
        addItems(items);
    }

    @Override
    public final Collection<MapItem> getItems() {
        Collection<MapItem> items = new ArrayList<>();
        if (singleItems != null) {
            items.addAll(singleItems);
        }
        if (rootCluster != null) {
            // -1 is below every squared distance, so the tree expands down to the original items.
            items.addAll(rootCluster.getLeaves(-1));
        }
        return items;
    }

    @Override
    public final void clearItems() {
        rootCluster = null;
        singleItems = null;
    }

    @Override
    public final Set<? extends Cluster<MapItem>> getClusters(double zoom) {

        double minDistance;

        if (viewWidth == 0 || viewHeight == 0) {
            minDistance = -1;
        } else {
            // Projected units (the world is 1 wide) per screen pixel: the map shows the world
            // 256 dp wide at zoom 0. Kept squared, to match the squared distances in the tree.
            double worldPerPixel = 1 / (256 * Math.pow(2, zoom) * zoomLevel / 160.0);
            // The threshold is 2 × (50 dp in pixels)², the squared diagonal of a 50 dp square, in
            // squared world units. For example, with zoomLevel 320 and zoom 0, worldPerPixel =
            // 1/512 and minDistance = 2 × 100² / 512² ≈ 0.076, so pairs merged less than about 141
            // pixels apart stay as one cluster.
            minDistance = (2 * Math.pow((zoomLevel / 160.0) * 50, 2)) * worldPerPixel * worldPerPixel;
        }

        final Set<Cluster<MapItem>> clusters = new HashSet<Cluster<MapItem>>();

        if (singleItems != null) {
            for (MapItem item : singleItems) {
                StaticCluster<MapItem> cluster = new StaticCluster<>(item.position);
                cluster.add(item);
                clusters.add(cluster);
            }
        }

        if (rootCluster != null) {
            // Each node left after the cut becomes one cluster at the node's position (the
            // midpoint for a pair), holding every item beneath it.
            for (MapItem item : rootCluster.getLeaves(minDistance)) {
                StaticCluster<MapItem> cluster = new StaticCluster<>(item.position);
                for (MapItem leaf : item.getLeaves(-1)) {
                    cluster.add(leaf);
                }
                clusters.add(cluster);
            }
        }
        return clusters;
    }
}
