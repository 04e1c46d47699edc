/*
 * Holds a VoidCallback host for the recommend row and defines its holder, which binds one root
 * view with ButterKnife when built.
 */
package net.zalmevex.android.group.picker;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.callbacks.VoidCallback;

public final class GroupPickerRecommend {

    /**
     * Package-visible and final, set once by the constructor.
     */
    final VoidCallback host;

    public GroupPickerRecommend(VoidCallback host) {
        this.host = host;
    }

    static class RecommendHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.group_picker_recommend) View root;

        public RecommendHolder(View itemView) {
            super(itemView);
            // The root field is filled here, so it is set before the holder is returned.
            ButterKnife.bind(this, itemView);
        }
    }

}
