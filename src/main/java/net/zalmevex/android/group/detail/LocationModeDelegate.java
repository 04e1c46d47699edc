/*
 * Holds the view holder for the location mode row at the top of the group details list; the
 * adapter inflates its layout and never binds it.
 */
package net.zalmevex.android.group.detail;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Special adapter delegate for the location mode.
 */
public final class LocationModeDelegate {

    static final class LocationModeViewHolder extends RecyclerView.ViewHolder {

        public LocationModeViewHolder(View itemView) {
            super(itemView);
        }
    }
}
