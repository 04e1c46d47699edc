/*
 * Click listener, made through create, that carries the UserModel fixed at construction. On each
 * click it passes that user to the fragment's onUserClick, whatever view was clicked.
 */
package net.zalmevex.android.fragments;

import android.view.View;

import net.zalmevex.android.model.UserModel;

final class UserClickListener implements View.OnClickListener
{
  private final FamilyMapFragment fragment;
  private final UserModel user;
  
  private UserClickListener(final FamilyMapFragment fragment, final UserModel user) {
      this.fragment = fragment;
      this.user = user;
  }
  
  public static View.OnClickListener create(final FamilyMapFragment fragment, final UserModel user) {
      return new UserClickListener(fragment, user);
  }
  
  @Override
  public void onClick(final View view) {
      this.fragment.onUserClick(this.user);
  }
}
