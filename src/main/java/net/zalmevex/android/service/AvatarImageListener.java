package net.zalmevex.android.service;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.google.android.gms.common.api.GoogleApiClient;

import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.imagecache.ImageUtil;

/**
 * Image callback for one user's avatar. The user is sent whatever the load outcome.
 */
final class AvatarImageListener implements ImageUtil.ImageLoadListener {
    final FamilonetWearableListenerService service;
    final Handler handler;
    final GoogleApiClient googleApiClient;
    final UserModel userModel;

    AvatarImageListener(FamilonetWearableListenerService service, Handler handler, GoogleApiClient googleApiClient, UserModel userModel) {
        this.service = service;
        this.handler = handler;
        this.googleApiClient = googleApiClient;
        this.userModel = userModel;
    }

    @Override
    public final void onResourceReady(Drawable drawable,
            com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
        // Hops to the service's handler first. sendUser* then posts again to the handler passed
        // in.
        this.service.handler.post(() -> {
            // A null drawable is handled like a failed load.
            if (drawable == null) {
                FamilonetWearableListenerService.sendUserWithoutImage(service, handler, googleApiClient, userModel);
            } else {
                FamilonetWearableListenerService.sendUserWithImage(service, handler, googleApiClient, userModel, drawable);
            }
        });
    }

    @Override
    public final void onLoadFailed(Exception e, Drawable errorDrawable) {
        this.service.handler.post(() ->
                FamilonetWearableListenerService.sendUserWithoutImage(service, handler, googleApiClient, userModel));
    }
}
