/*
 * Backs a list with one row per member. When the member list is empty, it shows a single row with
 * an add button that forwards clicks to the listener given at construction. Member rows show the
 * name, the last located time read from the DataStore, a tracking mode indicator and the avatar.
 * The add row is inflated once and reused, and getView keeps the two row kinds from being recycled
 * into each other.
 */
package net.zalmevex.android.ui.map;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.ui.member.TrackingModeIndicator;
import net.zalmevex.android.ui.widget.RelativeTimeTextView;
import net.zalmevex.android.util.common.LocationStore;

public final class MemberListAdapter extends BaseAdapter {
    final View.OnClickListener clickListener;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The constructor stores this reference without copying it, and it is read on every call, so
     * the caller's changes to it show up on the next call.
     */
    private final ArrayList<UserModel> members;
    /**
     * Created on first need and returned as the only row whenever the list is empty.
     */
    private View addView;

    public MemberListAdapter(Context context, ArrayList<UserModel> members, View.OnClickListener clickListener) {
        this.context = context;
        this.members = members;
        this.clickListener = clickListener;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // An empty list still yields one row: the add row.
        return members.size() > 0 ? members.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the add row.
        return members.size() > 0 ? members.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (members.size() > 0) {
            // A recycled add view lacks the member cell's children, so a new cell is inflated.
            if (convertView == null || convertView == addView) {
                convertView = inflater.inflate(R.layout.map_member_dialog_cell, parent, false);
            }
            final UserModel user = members.get(position);

            final TextView name = (TextView) convertView.findViewById(R.id.name);
            // The null checks let the layout lack these views; the time, indicator and image views
            // are bound only inside the last-located check.
            if (name != null) {
                name.setTypeface(FamilonetApplication.getLightTypeface());
                name.setText(user.getName());
            }

            final TextView lastLocated = (TextView) convertView.findViewById(R.id.last_located);
            if (lastLocated != null) {
                lastLocated.setTypeface(FamilonetApplication.getLightTypeface());

                final RelativeTimeTextView date = (RelativeTimeTextView) convertView
                        .findViewById(R.id.time);
                date.setTypeface(FamilonetApplication.getLightTypeface());
                // Loaded on each bind. With no stored location, the not-located text is shown and
                // the time view is hidden.
                final LocationModel latestLocation = LocationStore.loadLatestLocation(
                        DataStore.from(context), user);

                if (latestLocation != null) {
                    lastLocated.setText(R.string.profile_last_located);
                    date.setVisibility(View.VISIBLE);
                    date.setDate(latestLocation.getMeasuredOrDate());
                } else {
                    lastLocated.setText(R.string.profile_not_located);
                    date.setVisibility(View.GONE);
                }
                final TrackingModeIndicator indicator =
                        (TrackingModeIndicator) convertView.findViewById(R.id.tracking_mode_indicator);
                indicator.setMember(user);

                final ImageView image = (ImageView) convertView.findViewById(R.id.image);
                // An empty or null avatar id sets the default image directly; otherwise the image
                // is loaded by id and rounded, with the same default passed to the loader.
                if (TextUtils.isEmpty(user.getAvatarId())) {
                    image.setImageResource(R.drawable.default_avatar_user);
                } else {
                    ImageUtil.getInstance(context).loadWithId(user.getAvatarId())
                            .withDefault(R.drawable.default_avatar_user).transformToRounded().into(image);
                }
            }
        } else {
            if (addView == null) {
                addView = inflater.inflate(R.layout.add_element_view, parent, false);
            }
            // The wrapper lets a null listener from the constructor leave the button doing
            // nothing.
            View.OnClickListener listener = view -> {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            };

            //Set up the add button
            final Button button = (Button) addView.findViewById(android.R.id.button1);
            button.setText(R.string.member_model_add);
            button.setOnClickListener(listener);
            // The cached add view is returned whatever convertView was passed in.
            convertView = addView;
        }

        return convertView;
    }
}
