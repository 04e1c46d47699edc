package net.zalmevex.android.model;

import java.util.Locale;

/**
 * Queued message for a zone action
 */
public class QueuedZoneactionModel extends ZoneactionModel {

    /**
     * The direction is stored as its lowercase enum name under Locale.ENGLISH, so the text does
     * not vary with the device locale. getDir() must be non-null here.
     */
    public QueuedZoneactionModel(ZoneactionModel zoneactionModel) {
        super(zoneactionModel);

        // store real values
        setDir(zoneactionModel.getDir().name().toLowerCase(Locale.ENGLISH));
        setZoneId(zoneactionModel.getZoneId());

        // override type
        this.type = "queuedZoneaction";
    }

    public QueuedZoneactionModel() {
        // override type
        this.type = "queuedZoneaction";
    }
}
