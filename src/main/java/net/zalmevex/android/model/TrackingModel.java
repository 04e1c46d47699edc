/*
 * A location record that adds the last zone action and a flag for a failed send, with type set to
 * tracking by every constructor. Only encodeAll writes these two fields, error_while_sending
 * always and last_zone_action when non-null, and decode reads them back after the LocationModel
 * fields.
 */
package net.zalmevex.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A trackingModel describes the position of a user.
 */
public class TrackingModel extends LocationModel {

    /**
     * Information about the last zone action.
     */
    private String lastZoneAction;

    /**
     * This flag will be set to true if any error occurs while sending
     */
    private boolean errorWhileSending = false;

    public TrackingModel() {
        this.type = "tracking";
    }

    public TrackingModel(LocationModel locationModel) {
        super(locationModel);

        // type is assigned after super, so it overrides any value the superclass constructor set.
        this.type = "tracking";
    }

    public TrackingModel(LocationModel locationModel, String lastZoneAction, String wifi) {
        super(locationModel);

        this.lastZoneAction = lastZoneAction;
        this.wifi = wifi;

        this.type = "tracking";
    }

    public String getLastZoneAction() {
        return lastZoneAction;
    }

    public void setLastZoneAction(String lastZoneAction) {
        this.lastZoneAction = lastZoneAction;
    }

    public boolean hadErrorWhileSending() {
        return errorWhileSending;
    }

    public void setErrorWhileSending(boolean errorWhileSending) {
        this.errorWhileSending = errorWhileSending;
    }

    /**
     * Both null and an empty string count as no zone change.
     */
    public boolean hasChangedZoneState() {
        return lastZoneAction != null && lastZoneAction.length() > 0;
    }

    @Override
    public JSONObject encodeAll() throws JSONException {
        JSONObject jsonModel = super.encodeAll();

        jsonModel.put("error_while_sending", errorWhileSending);

        if (lastZoneAction != null) {
            jsonModel.put("last_zone_action", lastZoneAction);
        }

        return jsonModel;
    }

    @Override
    public void decode(JSONObject jsonModel) throws JSONException {
        super.decode(jsonModel);

        // A missing key gives false, so the flag is reset on every decode, while lastZoneAction
        // keeps its value when absent.
        errorWhileSending = jsonModel.optBoolean("error_while_sending");

        if (!jsonModel.isNull("last_zone_action")) {
            lastZoneAction = jsonModel.optString("last_zone_action", null);
        }
    }
}
