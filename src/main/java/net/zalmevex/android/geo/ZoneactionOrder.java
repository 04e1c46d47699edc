package net.zalmevex.android.geo;

import java.util.Comparator;

import net.zalmevex.android.model.ZoneactionModel;

/**
 * Order of zone actions made from one tracking: leaving a zone comes before entering another, so
 * the events read "left A", then "arrived at B".
 */
final class ZoneactionOrder {

    private ZoneactionOrder() {
    }

    static Comparator<ZoneactionModel> comparator() {
        return (a, b) -> Boolean.compare(a.getDir() == ZoneactionModel.Dir.IN, b.getDir() == ZoneactionModel.Dir.IN);
    }
}
