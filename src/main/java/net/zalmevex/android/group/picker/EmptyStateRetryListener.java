/*
 * Click handler for the empty-state retry action: it switches the view to its loading state, then
 * asks the view's host to reload the data.
 */
package net.zalmevex.android.group.picker;

import android.view.View;

final class EmptyStateRetryListener implements View.OnClickListener {
    private final GroupPickerEmptyStateView emptyStateView;

    private EmptyStateRetryListener(GroupPickerEmptyStateView emptyStateView) {
        this.emptyStateView = emptyStateView;
    }

    public static View.OnClickListener create(GroupPickerEmptyStateView emptyStateView) {
        return new EmptyStateRetryListener(emptyStateView);
    }

    @Override
    public void onClick(View v) {
        // Loading is set before the reload is requested, so the view already shows progress while
        // the request runs.
        emptyStateView.setState(GroupPickerEmptyStateView.State.LOADING);
        emptyStateView.host.refreshData();
    }
}
