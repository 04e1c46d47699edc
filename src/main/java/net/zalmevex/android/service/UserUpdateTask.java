/*
 * Starts the avatar step for one user. Run asks ImageUtil for the user's avatar at thumbnail size
 * and gives the result to a new AvatarImageListener built from the service, handler, client and
 * user.
 */
package net.zalmevex.android.service;

import android.os.Handler;

import com.google.android.gms.common.api.GoogleApiClient;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.imagecache.ImageUtil;

/**
 * Holds the arguments given at creation; run loads the avatar, and the service's image listener
 * sends the user, on whichever thread runs it.
 */
final class UserUpdateTask implements Runnable {
    private final FamilonetWearableListenerService service;
    private final UserModel model;
    private final Handler handler;
    private final GoogleApiClient client;


    private UserUpdateTask(final FamilonetWearableListenerService service, final UserModel model, final Handler handler, final GoogleApiClient client) {
        this.service = service;
        this.model = model;
        this.handler = handler;
        this.client = client;
    }

    public static Runnable create(final FamilonetWearableListenerService service, final UserModel model, final Handler handler, final GoogleApiClient client) {
        return new UserUpdateTask(service, model, handler, client);
    }

    @Override
    public void run() {
        // getAvatarId is read when the task runs, not at creation, and default_avatar_group is
        // given as the fallback image. A new listener is created on every run.
        ImageUtil.getInstance(service).loadWithId(model.getAvatarId()).thumbSize()
                .withDefault(R.drawable.default_avatar_group)
                .into(new AvatarImageListener(service, handler, client, model));
    }
}
