package net.zalmevex.android.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Uses force=false, so the backend is updated only when the token differs from the last one
 * stored.
 */
public class GCMInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called when the InstanceID token is refreshed.
     */
    @Override
    public final void onTokenRefresh() {
        // Fetch the updated token and send it to the server if it changed.
        GcmRegistrationIntentService.startRegistration(this, false);
    }

}
