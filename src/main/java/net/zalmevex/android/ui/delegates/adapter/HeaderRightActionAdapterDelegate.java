/*
 * Describes header rows with a title and an action button. The delegate holds the callback that
 * HeaderRightActionClickListener runs on a click, and the holder binds both views through
 * ButterKnife in its constructor. RightActionData pairs a label with a description for such a row.
 */
package net.zalmevex.android.ui.delegates.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.callbacks.VoidCallback;

public final class HeaderRightActionAdapterDelegate {
    public static final class RightActionData {
        public final String label;
        public final String description;

        public RightActionData(String label, String description) {
            this.label = label;
            this.description = description;
        }
    }

    public static class HeaderRightActionViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.header_item_right_action_title)
        public TextView title;
        @BindView(R.id.header_item_right_action_button)
        public Button button;

        public HeaderRightActionViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Package-private so HeaderRightActionClickListener in the same package can read it at click
     * time.
     */
    final VoidCallback action;

    public HeaderRightActionAdapterDelegate(VoidCallback action) {
        this.action = action;
    }
}
