// Stand-in for Google Play services (client API 8.x/9.x): entry to the wearable data layer, which
// the stand-in runs in the app's own process (see WearNetwork).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api<WearableOptions> API = new Api<>("Wearable.API");
    public static final DataApi DataApi = new WearNetwork.Data();
    public static final MessageApi MessageApi = new WearNetwork.Messages();
    public static final NodeApi NodeApi = new WearNetwork.Nodes();
    public static final CapabilityApi CapabilityApi = new WearNetwork.Capabilities();

    private Wearable() {
    }

    public static final class WearableOptions implements Api.ApiOptions.NotRequiredOptions {
        private WearableOptions() {
        }
    }
}
