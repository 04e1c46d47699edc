/*
 * Runnable bound to one NewCircleActivity. Running it passes that activity to the static
 * NewCircleActivity.refreshContacts.
 */
package net.zalmevex.android.activities;

final class NewCircleRunnable implements Runnable {
  private final NewCircleActivity activity;

  private NewCircleRunnable(NewCircleActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(NewCircleActivity activity) {
    return new NewCircleRunnable(activity);
  }

  @Override
  public final void run() {
    NewCircleActivity.refreshContacts(activity);
  }
}
