/*
 * Removes a zone once the user confirms: the dialog closes, a loading dialog is stored on the
 * FencesFragment, and the fragment's lazily provided ZoneRepository is asked to delete the zone by
 * its id.
 */
package net.zalmevex.android.places;

import android.content.DialogInterface;

import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.ui.loading.LoadingDialog;

/**
 * Positive-button listener of the delete dialog; it deletes the chosen zone and shows a loading
 * dialog meanwhile.
 */
final class DeleteFenceConfirmListener implements DialogInterface.OnClickListener {

  private final FencesFragment owner;
  private final ZoneModel model;

  private DeleteFenceConfirmListener(FencesFragment owner, ZoneModel model) {
    this.owner = owner;
    this.model = model;
  }

  public static DialogInterface.OnClickListener create(FencesFragment owner, ZoneModel model) {
    return new DeleteFenceConfirmListener(owner, model);
  }

  @Override public final void onClick(DialogInterface dialog, int i) {
    dialog.dismiss();
    owner.loadingDialog = LoadingDialog.show(owner.getActivity());
    String id = model.getId();
    // The first callback runs a ZoneUpdateAction for this fragment and zone. The second passes a
    // null exception, so handleFetchError reloads and redraws the list. The third forwards the
    // exception for display. handleFetchError cancels the loading dialog assigned above, so that
    // assignment must come before this call.
    owner.zoneProvider.get()
        .deleteZone(id,
            () -> new ZoneUpdateAction(owner, model).call(null),
            () -> owner.handleFetchError((FamilonetException) null),
            exception -> owner.handleFetchError(exception)
        );
  }
}
