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
     * Creates a zone on the backend.
     *
     * @param zone            zone to create
     * @param doAfterAccepted called when the backend request has success
     * @param successCallback called when the backend request has success
     * @param failureCallback called when the backend request fails
     */
    void createZone(ZoneModel zone, Action1<? super Response<AbstractResponseObject<ZoneModel>>> doAfterAccepted, VoidCallback successCallback, ValueCallback<FamilonetException> failureCallback);

    /**
     * Updates a zone on the backend.
     *
     * @param zone            zone to update
     * @param doAfterAccepted called when the backend request has success
     * @param successCallback called when the backend request has success
     * @param errorCallback   called when the backend request fails
     */
    public void updateZone(ZoneModel zone, Action1<? super Response<AbstractResponseObject<ZoneModel>>> doAfterAccepted, VoidCallback successCallback, ValueCallback<FamilonetException> errorCallback);

    /**
     * Delete zone on backend.
     *
     * @param zoneId          id of the zone to delete
     * @param doAfterAccepted called when the backend request has success
     * @param successCallback called when the backend request has success
     * @param errorCallback   called when the backend request fails
     */
    public void deleteZone(String zoneId, VoidCallback doAfterAccepted, VoidCallback successCallback, ValueCallback<FamilonetException> errorCallback);
}
