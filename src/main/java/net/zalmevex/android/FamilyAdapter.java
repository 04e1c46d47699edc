package net.zalmevex.android;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.zalmevex.android.beta.R;

import java.util.List;

/**
 * The rows of the watch's family list: avatar and name. Each row's tag holds its position.
 */
public class FamilyAdapter extends WearableListView.Adapter {

    final List<FamilyMember> members;
    final Helper helper = new Helper();

    private final LayoutInflater inflater;

    public FamilyAdapter(final Context context, final List<FamilyMember> members) {
        this.inflater = LayoutInflater.from(context);
        this.members = members;
    }

    /**
     * Adds the member, or replaces the one with the same id (for example with its avatar loaded).
     * The list shows it after helper.refresh(), which must run on the main thread.
     */
    public void add(final FamilyMember member) {
        synchronized (members) {
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).id.equals(member.id)) {
                    members.set(i, member);
                    return;
                }
            }
            members.add(member);
        }
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new WearableListView.ViewHolder(inflater.inflate(R.layout.watch_family_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final WearableListView.ViewHolder holder, final int position) {
        final FamilyMember member;
        synchronized (members) {
            member = members.get(position);
        }
        final ImageView image = (ImageView) holder.itemView.findViewById(R.id.family_item_image);
        if (member.image != null) {
            image.setImageBitmap(member.image);
        } else {
            image.setImageResource(R.drawable.default_avatar_user);
        }
        ((TextView) holder.itemView.findViewById(R.id.family_item_name)).setText(member.name);
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        synchronized (members) {
            return members.size();
        }
    }

    /**
     * Shows the list again after members were added.
     */
    final class Helper {

        void refresh() {
            notifyDataSetChanged();
        }
    }
}
