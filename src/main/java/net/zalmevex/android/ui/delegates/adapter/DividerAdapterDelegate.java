/*
 * Builds view holders for divider rows in a RecyclerView list. The holder wraps the inflated
 * divider layout and binds no fields.
 */
package net.zalmevex.android.ui.delegates.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.zalmevex.android.beta.R;

public final class DividerAdapterDelegate {
    static final class DividerViewHolder extends RecyclerView.ViewHolder {
        public DividerViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Inflates with attachToRoot false, so the RecyclerView adds the row itself while parent still
     * supplies the layout params.
     */
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new DividerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_divider_item, parent, false));
    }
}
