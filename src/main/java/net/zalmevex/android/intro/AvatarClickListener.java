/*
 * Forwards clicks on the registration avatar view to the owning profile setup fragment, which
 * opens its picker dialog; clicks from any other view id are ignored.
 */
package net.zalmevex.android.intro;

import android.view.View;

import net.zalmevex.android.beta.R;

final class AvatarClickListener implements View.OnClickListener {

  private final SetupProfileFragment owner;

  private AvatarClickListener(SetupProfileFragment owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(SetupProfileFragment owner) {
    return new AvatarClickListener(owner);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.registration_avatar:
        owner.showPickerDialog();
        break;
    }
  }
}
