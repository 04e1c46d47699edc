/*
 * Click handler for the group picker's empty-state view that dismisses it by putting the view back
 * into its idle state; instances are made only through create.
 */
package net.zalmevex.android.group.picker;

import android.view.View;

final class EmptyStateDismissListener implements View.OnClickListener {
    private final GroupPickerEmptyStateView emptyStateView;

    private EmptyStateDismissListener(GroupPickerEmptyStateView emptyStateView) {
        this.emptyStateView = emptyStateView;
    }

    public static View.OnClickListener create(GroupPickerEmptyStateView emptyStateView) {
        return new EmptyStateDismissListener(emptyStateView);
    }

    @Override
    public void onClick(View v) {
        emptyStateView.setState(GroupPickerEmptyStateView.State.IDLE);
    }
}
