/*
 * Defers a text-only user send: the listener, handler, client and user are captured at creation
 * and handed to FamilonetWearableListenerService.sendUserWithoutImage when a thread runs the task.
 */
package net.zalmevex.android.service;

import android.os.Handler;

import com.google.android.gms.common.api.GoogleApiClient;

import net.zalmevex.android.model.UserModel;

/**
 * Like AvatarLoadTask without the avatar: run sends the user without an image through
 * FamilonetWearableListenerService.sendUserWithoutImage.
 */
final class UserLoadTask implements Runnable {
  private final AvatarImageListener service;
  private final Handler handler;
  private final GoogleApiClient client;
  private final UserModel model;

  private UserLoadTask(
      AvatarImageListener service,
      Handler handler,
      GoogleApiClient client,
      UserModel model) {
    this.service = service;
    this.handler = handler;
    this.client = client;
    this.model = model;
  }

  public static Runnable create(
      AvatarImageListener service,
      Handler handler,
      GoogleApiClient client,
      UserModel model) {
    return new UserLoadTask(service, handler, client, model);
  }

  @Override
  public void run() {
    // The service argument is read from the listener's service field when the task runs, not at
    // creation. The handler, client and model pass through unchanged.
    FamilonetWearableListenerService.sendUserWithoutImage(service.service, handler, client, model);
  }
}
