/*
 * Holds the callback for a left-action row in a RecyclerView and defines that row's holder, whose
 * constructor binds the button through ButterKnife. LeftActionClickListener reads the callback
 * through the package-private action field when the row is clicked.
 */
package net.zalmevex.android.ui.delegates.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.callbacks.VoidCallback;

public final class LeftActionAdapterDelegate {
    final VoidCallback action;

    public LeftActionAdapterDelegate(VoidCallback action) {
        this.action = action;
    }

    public static class LeftActionViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.left_action_button)
        public Button button;

        public LeftActionViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
