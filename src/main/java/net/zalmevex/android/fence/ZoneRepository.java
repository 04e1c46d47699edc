package net.zalmevex.android.fence;

import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.model.responses.AbstractResponseObject;

import retrofit2.Response;
import rx.functions.Action1;

/**
 * Manages zones.
 *
 */
public interface ZoneRepository {
    /**
     * Fetches a zone from the backend.
     *
     * @param zoneId          zone id
     * @param doAfterAccepted called when the backend request has success
     * @param successCallback called when the backend request has success
     * @param failureCallback called when the backend request fails
     */
    void fetchZone(String zoneId, Action1<Response<AbstractResponseObject<ZoneModel>>> doAfterAccepted, VoidCallback successCallback, ValueCallback<FamilonetException> failureCallback);

    /**
     * Updates a zone on the backend.
     *
     * @param zone            zone to update
     * @param doAfterAccepted called when the backend request has success
     * @param successCallback called when the backend request has success
     * @param errorCallback   called when the backend request fails
     */
    public void updateZone(ZoneModel zone, Action1<Response<AbstractResponseObject<ZoneModel>>> doAfterAccepted, VoidCallback successCallback, ValueCallback<FamilonetException> errorCallback);

    /**
     * Delete zone on backend.
     *
     * @param zone            the zone to delete
     * @param doAfterAccepted called when the backend request has success
     * @param successCallback called when the backend request has success
     * @param errorCallback   called when the backend request fails
     */
    public void deleteZone(ZoneModel zone, Action1<Response<AbstractResponseObject<ZoneModel>>> doAfterAccepted, VoidCallback successCallback, ValueCallback<FamilonetException> errorCallback);
}
