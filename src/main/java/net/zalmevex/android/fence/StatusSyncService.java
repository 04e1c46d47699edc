/*
 * Synchronous bridge between tracking data and the status API. Uploads and consistency checks
 * block on Retrofit execute and log IO failures instead of throwing them. storeSyncData queries
 * status for a list of contact ids, parses the JSON reply with org.json, and maps each nested
 * entry to a model with Jackson. Results are added to the maps the caller passes in, so callers
 * read the maps afterwards rather than a return value.
 */
package net.zalmevex.android.fence;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.ConsistencyModel;
import net.zalmevex.android.model.TrackingModel;
import net.zalmevex.android.network.RetroApiInterfaceStatus;
import net.zalmevex.android.util.CallbackUtils;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import timber.log.Timber;

public final class StatusSyncService implements TrackingSync {
    private final RetroApiInterfaceStatus statusApi;
    private final ObjectMapper objectMapper;

    @Inject
    public StatusSyncService(RetroApiInterfaceStatus statusApi, ObjectMapper objectMapper) {
        this.statusApi = statusApi;
        this.objectMapper = objectMapper;
    }

    @Override
    public void storeTracking(TrackingModel trackingModel) {
        try {
            // execute blocks the calling thread until the reply arrives, and the reply itself is
            // not inspected; only an IOException is logged.
            this.statusApi.uploadTracking(trackingModel).execute();
        } catch (IOException e) {
            Timber.w(e, e.getMessage());
        }
    }

    @Override
    public void checkConsistency(ConsistencyModel consistencyModel, VoidCallback action) {
        // The caller's model is changed in place, so its id is null after this call whether or not
        // the upload succeeds.
        consistencyModel.setId(null);
        try {
            this.statusApi.createConsistency(consistencyModel).execute();
            // The action runs whenever execute returns, whatever the HTTP status, and is skipped
            // only on an IOException.
            CallbackUtils.invokeCallback(action);
        } catch (IOException e) {
            Timber.w(e, e.getMessage());
        }
    }

    @Override
    public void storeSyncData(Map<String, List<TrackingModel>> trackings, Map<String, List<ConsistencyModel>> consistencies, String[] contactIds) {
        // Ids are joined with commas, so {"a", "b"} becomes the query value "a,b".
        Call<ResponseBody> callStatus = this.statusApi.queryStatus(org.apache.commons.lang3.StringUtils.join(contactIds, ","));
        try {
            // The response groups trackings and consistencies by contact id, each keyed by entry id
            ResponseBody body = callStatus.execute().body();
            if (body == null) {
                throw new IOException("Status query returned no body");
            }
            // string reads the whole body into memory before parsing.
            JSONObject json = new JSONObject(body.string());
            // getJSONObject throws when either top-level key is missing, and the outer catch then
            // ends the call before any contact is added.
            JSONObject jsonTrackings = json.getJSONObject("trackings");
            JSONObject jsonConsistencies = json.getJSONObject("consistencies");
            // Each contact has its own try, so a JSONException for one contact is logged and the
            // loop moves on, keeping any entries already added for it.
            for (String id : contactIds) {
                JSONObject arr;
                Iterator keys;
                Object o;
                try {
                    // optJSONObject returns null for a contact with no trackings, which skips it
                    // without an error.
                    arr = jsonTrackings.optJSONObject(id);
                    if (arr != null) {
                        keys = arr.keys();
                        while (keys.hasNext()) {
                            o = keys.next();
                            arr = jsonTrackings.getJSONObject(id).getJSONObject((String) o);
                            // A Jackson mapping failure is an IOException, not a JSONException, so
                            // it passes the inner catch and stops processing of all remaining
                            // contacts.
                            TrackingModel tracking = (TrackingModel) this.objectMapper.readValue(arr.toString(), TrackingModel.class);
                            // Lists are created only on first use, and entries for an id that is
                            // already present are appended to the caller's existing list.
                            if (!trackings.containsKey(id)) {
                                trackings.put(id, new ArrayList());
                            }
                            ((List) trackings.get(id)).add(tracking);
                        }
                    }
                    arr = jsonConsistencies.optJSONObject(id);
                    if (arr != null) {
                        keys = arr.keys();
                        while (keys.hasNext()) {
                            o = keys.next();
                            arr = jsonConsistencies.getJSONObject(id).getJSONObject((String) o);
                            ConsistencyModel consistency = (ConsistencyModel) this.objectMapper.readValue(arr.toString(), ConsistencyModel.class);
                            if (!consistencies.containsKey(id)) {
                                consistencies.put(id, new ArrayList());
                            }
                            ((List) consistencies.get(id)).add(consistency);
                        }
                    }
                } catch (JSONException e) {
                    Timber.w(e, e.getMessage());
                }
            }
        } catch (IOException | JSONException e2) {
            Exception e3 = e2;
            Timber.w(e3, e3.getMessage());
        }
    }
}
