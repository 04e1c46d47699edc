package net.zalmevex.android.service;

import android.graphics.drawable.Drawable;

import com.google.android.gms.common.api.GoogleApiClient;

import net.zalmevex.android.model.UserModel;

/**
 * Carries the avatar Drawable along with client and model until run, then passes all three to
 * service.sendUserData. The Drawable stays referenced as long as the task does.
 */
final class AvatarUpdateTask implements Runnable {
  private final FamilonetWearableListenerService service;
  private final GoogleApiClient client;
  private final UserModel model;
  private final Drawable avatar;

  private AvatarUpdateTask(
      FamilonetWearableListenerService service,
      GoogleApiClient client,
      UserModel model,
      Drawable avatar) {
    this.service = service;
    this.client = client;
    this.model = model;
    this.avatar = avatar;
  }

  public static Runnable create(
      FamilonetWearableListenerService service,
      GoogleApiClient client,
      UserModel model,
      Drawable avatar) {
    return new AvatarUpdateTask(service, client, model, avatar);
  }

  @Override
  public void run() {
    service.sendUserData(client, model, avatar);
  }
}
