package net.zalmevex.android.service;

import com.google.android.gms.common.api.GoogleApiClient;

import net.zalmevex.android.model.UserModel;

/**
 * Keeps client and model until run, then forwards them to service.sendUserData without an image. The
 * argument order differs from UserUpdateTask's.
 */
final class ClientUpdateTask implements Runnable {
    private final FamilonetWearableListenerService service;
    private final GoogleApiClient client;
    private final UserModel model;


    private ClientUpdateTask(final FamilonetWearableListenerService service, final GoogleApiClient client, final UserModel model) {
        this.service = service;
        this.client = client;
        this.model = model;
    }

    public static Runnable create(final FamilonetWearableListenerService service, final GoogleApiClient client, final UserModel model) {
        return new ClientUpdateTask(service, client, model);
    }

    @Override
    public void run() {
        service.sendUserData(client, model, null);
    }
}
