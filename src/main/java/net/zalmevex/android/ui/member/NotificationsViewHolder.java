/*
 * View holder for a notification row typed by an Integer model; ButterKnife.bind fills its title,
 * icon and description views, and taps anywhere on the row go to an ActionClickListener built
 * around the given action.
 */
package net.zalmevex.android.ui.member;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.ui.ModelClickViewHolder;
import net.zalmevex.android.ui.widget.RoundFillImageView;

public class NotificationsViewHolder extends ModelClickViewHolder<Integer, View> {

    @BindView(R.id.notification_item_title)
    TextView notificationItemTitle;
    @BindView(R.id.notification_item_icon)
    RoundFillImageView notificationItemIcon;
    @BindView(R.id.notification_item_description)
    TextView notificationItemDescription;

    final Context context;

    public NotificationsViewHolder(final View itemView, VoidCallback action) {
        // Both extra base-class arguments are null, so row clicks rely only on the listener set on
        // itemView below.
        super(itemView, null, null);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(new ActionClickListener(action));
        context = itemView.getContext();
    }
}
