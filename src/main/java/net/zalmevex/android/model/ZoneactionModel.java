/*
 * Location record of type zoneaction that adds a direction string, dir, encoded and decoded
 * alongside the base location fields.
 */
package net.zalmevex.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ZoneactionModel extends LocationModel {

    private String dir;

    public ZoneactionModel() {
        this.type = "zoneaction";
    }

    public ZoneactionModel(LocationModel locationModel) {
        super(locationModel);
        this.type = "zoneaction";
    }

    @Override
    public JSONObject encode() throws JSONException {
        JSONObject obj = super.encode();
        if (dir != null) {
            obj.put("dir", dir);
        }
        return obj;
    }

    @Override
    public void decode(JSONObject obj) throws JSONException {
        super.decode(obj);
        if (!obj.isNull("dir")) {
            dir = obj.optString("dir", null);
        }
    }

    public enum Dir {
        IN, OUT
    }

    public Dir getDir() {
        // Only the exact string "in" maps to IN; any other value maps to OUT, and a null dir
        // throws NullPointerException.
        return dir.equals("in") ? Dir.IN : Dir.OUT;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }
}
