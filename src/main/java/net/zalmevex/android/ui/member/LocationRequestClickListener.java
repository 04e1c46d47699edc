/*
 * Click listener that ignores which view was clicked and runs the stored VoidCallback through
 * CallbackUtils.invokeCallback on every click; LocationRequestsViewHolder attaches one to its
 * whole row.
 */
package net.zalmevex.android.ui.member;

import android.view.View;

import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.util.CallbackUtils;

final class LocationRequestClickListener implements View.OnClickListener {

    private final VoidCallback request;

    LocationRequestClickListener(VoidCallback request) {
        this.request = request;
    }

    @Override
    public final void onClick(View view) {
        CallbackUtils.invokeCallback(request);
    }
}
