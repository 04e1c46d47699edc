package net.zalmevex.android.service;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.google.android.gms.common.api.GoogleApiClient;

import net.zalmevex.android.model.UserModel;

/**
 * Bound to AvatarImageListener, not to the service itself. Run sends the user with
 * the avatar (a null avatar sends it without one) through the service. All references live until the
 * task is dropped.
 */
final class AvatarLoadTask implements Runnable {
  private final AvatarImageListener service;
  private final Drawable avatar;
  private final Handler handler;
  private final GoogleApiClient client;
  private final UserModel model;

  private AvatarLoadTask(
      AvatarImageListener service,
      Drawable avatar,
      Handler handler,
      GoogleApiClient client,
      UserModel model) {
    this.service = service;
    this.avatar = avatar;
    this.handler = handler;
    this.client = client;
    this.model = model;
  }

  public static Runnable create(
      AvatarImageListener service,
      Drawable avatar,
      Handler handler,
      GoogleApiClient client,
      UserModel model) {
    return new AvatarLoadTask(service, avatar, handler, client, model);
  }

  @Override
  public void run() {
    FamilonetWearableListenerService.sendUserWithImage(service.service, handler, client, model, avatar);
  }
}
