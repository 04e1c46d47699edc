package net.zalmevex.android.model;

/**
 * Queued tracking model
 */
public class QueuedTrackingModel extends TrackingModel {

    /**
     * super resolves to TrackingModel(LocationModel), which sets type to "tracking" and does not
     * copy lastZoneAction. Both are corrected below.
     */
    public QueuedTrackingModel(TrackingModel trackingModel) {
        super(trackingModel);

        // store real values
        setLastZoneAction(trackingModel.getLastZoneAction());
        setWifi(trackingModel.getWifi());

        // override type
        this.type = "queuedTracking";
    }

    public QueuedTrackingModel() {
        // override type
        this.type = "queuedTracking";
    }
}
