/*
 * Creates and fills view holders for section header rows in a RecyclerView. createViewHolder
 * inflates the header layout, and the holder's constructor binds its title view through
 * ButterKnife. bindText later writes a string into that title.
 */
package net.zalmevex.android.ui.delegates.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.zalmevex.android.beta.R;

public final class HeaderAdapterDelegate {
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.header_item_title)
        TextView txtHeaderName;

        public HeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false));
    }

    /**
     * Casts holder to HeaderViewHolder, so it must come from createViewHolder; any other holder
     * type throws ClassCastException.
     */
    public static void bindText(String text, RecyclerView.ViewHolder holder) {
        ((HeaderViewHolder) holder).txtHeaderName.setText(text);
    }
}
