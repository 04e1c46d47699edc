/*
 * View holder for a row typed by a list of RequestModel, whose title, icon and description views
 * are filled by ButterKnife.bind from the item view.
 */
package net.zalmevex.android.ui.member;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.RequestModel;
import net.zalmevex.android.ui.ModelClickViewHolder;
import net.zalmevex.android.ui.widget.RoundFillImageView;

public class LocationRequestsViewHolder extends ModelClickViewHolder<List<RequestModel>, View> {

    @BindView(R.id.notification_item_title)
    TextView notificationItemTitle;
    @BindView(R.id.notification_item_icon)
    RoundFillImageView notificationItemIcon;
    @BindView(R.id.notification_item_description)
    TextView notificationItemDescription;

    final Context context;

    public LocationRequestsViewHolder(final View itemView, final VoidCallback request) {
        // Both extra base-class arguments are null; clicks are instead wired straight onto the
        // whole row view, which runs the given request callback through
        // LocationRequestClickListener.
        super(itemView, null, null);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(new LocationRequestClickListener(request));
        context = itemView.getContext();
    }
}
