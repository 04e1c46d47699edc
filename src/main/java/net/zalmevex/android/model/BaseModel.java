/*
 * Holds the id that Jackson maps to "_id" and the org.json encode and decode hooks that subclasses
 * override and chain through super. encodeAll defaults to encode, so a subclass override of encode
 * also shapes encodeAll. Equality and hashing follow the id when one is set.
 */
package net.zalmevex.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel {

    @JsonProperty("_id")
    protected String id;

    @JsonIgnore
    @Deprecated
    private StoreInterface store;

    @Deprecated
    public JSONObject encode() throws JSONException {
        JSONObject json = new JSONObject();
        if (this.id != null) {
            json.put("_id", this.id);
        }
        return json;
    }

    @Deprecated
    public JSONObject encodeAll() throws JSONException {
        return encode();
    }

    @Deprecated
    public void decode(JSONObject json) throws JSONException {
        // A missing "_id" sets id to null, replacing any earlier value.
        id = json.optString("_id", null);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * An empty id counts as absent here, while equals and hashCode still key on it.
     */
    public boolean hasId() {
        return id != null && !id.equals("");
    }

    public void generateId(String prefix) {
        setId(new ObjectId().toString());
    }

    public StoreInterface getStore() {
        return store;
    }

    public void setStore(StoreInterface store) {
        this.store = store;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof BaseModel)) {
            return false;
        }
        BaseModel model = (BaseModel) o;
        // With an id set, any two BaseModel instances with the same id are equal, including
        // instances of different subclasses; with no id, only the same instance is equal.
        if (id != null) {
            return id.equals(model.id);
        }
        return super.equals(o);
    }


    @Override
    public int hashCode() {
        if (id != null) {
            return id.hashCode();
        } else {
            return super.hashCode();
        }
    }

}
