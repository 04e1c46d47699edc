/*
 * Holds the activity for group rows and defines the row holder, whose constructor binds its six
 * views with ButterKnife. It also declares two small immutable text pairs. StringPair holds two
 * strings, and EventDescription holds the member and action texts of a row's latest event.
 */
package net.zalmevex.android.group.picker;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.zalmevex.android.activities.GroupPickerActivity;
import net.zalmevex.android.beta.R;

public final class GroupPickerGroupAdapterDelegate {

    public String title;
    final GroupPickerActivity activity;

    public GroupPickerGroupAdapterDelegate(GroupPickerActivity activity) {
        this.activity = activity;
    }

    /**
     * The private constructor limits creation of a StringPair to code inside
     * GroupPickerGroupAdapterDelegate.
     */
    final static class StringPair {

        /**
         * Both strings are final and set once, so a pair never changes after it is built.
         */
        public final String first, second;

        private StringPair(String f, String s) {
            first = f;
            second = s;
        }
    }

    /**
     * The two texts of a group row's latest event: who did it and what happened.
     */
    static final class EventDescription {

        final String member, action;

        EventDescription(String member, String action) {
            this.member = member;
            this.action = action;
        }
    }

    /**
     * Fields are package-private so the binder in this package can fill and clear them.
     */
    static class GroupViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.group_item_name) TextView txtGroupName;
        @BindView(R.id.group_item_latest_member) TextView txtLatestEventMember;
        @BindView(R.id.group_item_latest_member_action) TextView txtLatestEventAction;
        @BindView(R.id.group_item_latest_event_time) TextView txtLatestEventTime;
        @BindView(R.id.group_item_image) ImageView imgvGroupImage;
        @BindView(R.id.group_picker_divider) View dividerView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            // Binding happens in the constructor, so every view field is set before the holder is
            // returned.
            ButterKnife.bind(this, itemView);
        }
    }
}
