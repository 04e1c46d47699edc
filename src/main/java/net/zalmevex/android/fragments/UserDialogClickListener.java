/*
 * Click listener, made through create, that pairs a UserModel with an AlertDialog. On each click
 * it hands both to the fragment's onUserDialogClick and ignores the clicked view. The pair is
 * fixed at construction, so a different user or dialog needs a new instance.
 */
package net.zalmevex.android.fragments;

import android.app.AlertDialog;
import android.view.View;

import net.zalmevex.android.model.UserModel;

final class UserDialogClickListener implements View.OnClickListener
{
  private final FamilyMapFragment fragment;
  private final UserModel user;
  private final AlertDialog dialog;
  
  private UserDialogClickListener(final FamilyMapFragment fragment, final UserModel user, final AlertDialog dialog) {
      this.fragment = fragment;
      this.user = user;
      this.dialog = dialog;
  }
  
  public static View.OnClickListener create(final FamilyMapFragment fragment, final UserModel user, final AlertDialog dialog) {
      return new UserDialogClickListener(fragment, user, dialog);
  }
  
  @Override
  public void onClick(final View view) {
      this.fragment.onUserDialogClick(this.user, this.dialog);
  }
}
