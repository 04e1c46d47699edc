/*
 * Wraps a VoidCallback as a View click listener, running it on every click and ignoring which view
 * was clicked.
 */
package net.zalmevex.android.ui.member;

import android.view.View;

import net.zalmevex.android.callbacks.VoidCallback;

final class ActionClickListener implements View.OnClickListener {

    private final VoidCallback action;

    ActionClickListener(final VoidCallback clickCallback) {
        action = clickCallback;
    }

    @Override
    public void onClick(View view) {
        action.call();
    }
}
