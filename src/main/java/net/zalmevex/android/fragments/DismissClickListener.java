/*
 * Shared dialog button listener. Its single instance is created once in the static initializer. It
 * passes any clicked dialog to FamilyMapFragment.dismissDialog, whatever button was pressed.
 */
package net.zalmevex.android.fragments;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
  private static final DismissClickListener INSTANCE;
  
  static {
      INSTANCE = new DismissClickListener();
  }
  
  private DismissClickListener() {
  }
  
  public static DialogInterface.OnClickListener getInstance() {
      return DismissClickListener.INSTANCE;
  }
  
  @Override
  public void onClick(final DialogInterface dialogInterface, final int n) {
      FamilyMapFragment.dismissDialog(dialogInterface);
  }
}
