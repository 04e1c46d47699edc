/*
 * Lays out a flat RecyclerView list of section headers, member rows and invitation rows over the
 * list given to setMembers. sections holds pairs of (title string resource, list position), and
 * every position lookup goes through it. isSectionHeader matches a position exactly, and getMember
 * subtracts the number of headers at or before the position. getItemViewType returns 0 for
 * headers, 1 for members and 2 for invitations, which onCreateViewHolder maps to layouts. Member
 * rows report switch changes through checkListener and read their item back through getItem.
 */
package net.zalmevex.android.places;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.ui.ModelClickViewHolder;
import net.zalmevex.android.ui.member.MemberItem;

public final class FencesSettingsAdapter extends RecyclerView.Adapter implements ModelClickViewHolder.ItemProvider {
    private final LayoutInflater inflater;

    private final List<MemberItem> members = new ArrayList<>();

    /**
     * Each entry is {title string resource, position}, in ascending position order, which the
     * early break in getMember relies on. It stays null until setMembers runs.
     */
    private int[][] sections;

    private final Resources resources;

    /**
     * Set by the fragment before the adapter is attached and passed to every new MemberViewHolder.
     */
    ModelClickViewHolder.ItemClickListener<MemberItem> checkListener;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        ModelClickViewHolder holder;
        View view;
        // Any view type other than 0 or 2 gets the member layout.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.fences_settings_title, parent, false);
                holder = new TitleViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.view_place_settings_invitation, parent, false);
                holder = new InvitationViewHolder(view);
                break;
            default:
                view = inflater.inflate(R.layout.fences_settings_element, parent, false);
                // The adapter is passed as the item provider so the holder can fetch the item at
                // its adapter position.
                holder = new MemberViewHolder(view, checkListener, this);
                break;
        }

        return holder;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        ModelClickViewHolder holder = (ModelClickViewHolder) viewHolder;
        if (holder instanceof TitleViewHolder) {
            // title view

            // get section title
            int titleResId = 0;
            // Header positions are distinct, so at most one entry matches this position.
            for (int[] sec : sections) {
                if (sec[1] == position) {
                    titleResId = sec[0];
                }
            }
            String title = resources.getString(titleResId);

            ((TextView) holder.itemView).setText(title);
        } else if (holder instanceof InvitationViewHolder) {
            // invitation item

            MemberItem member = getMember(position);
            InvitationViewHolder invitationHolder = (InvitationViewHolder) holder;

            if (member != null) {
                String id = member.invitation.getId();
                String name = member.invitation.getName();

                // set name
                ((TextView) ButterKnife.findById(invitationHolder.itemView, R.id.title)).setText(name);
                // set image
                ImageView imageView = (ImageView) ButterKnife.findById(invitationHolder.itemView, R.id.image);
                // Invitation images are loaded by invitation id, with the default avatar as
                // fallback.
                ImageUtil.getInstance(invitationHolder.itemView.getContext()).loadWithId(id)
                        .thumbSize()
                        .withDefault(R.drawable.default_avatar_user).transformToRounded()
                        .into(imageView);
            }
        } else if (holder instanceof MemberViewHolder) {
            // member item

            MemberItem member = getMember(position);
            MemberViewHolder memberHolder = (MemberViewHolder) holder;
            if (member != null) {
                String id = member.user.getId();
                CompoundButton check_in = (CompoundButton) ButterKnife.findById(memberHolder.itemView, R.id.fences_settings_element_switch);
                CompoundButton check_out = (CompoundButton) ButterKnife.findById(memberHolder.itemView, R.id.fences_settings_out_element_switch);
                // Listeners are detached before setChecked, so restoring the state on a recycled
                // row does not report a change; they are attached again afterwards.
                check_in.setOnCheckedChangeListener(null);
                check_out.setOnCheckedChangeListener(null);
                // The tag carries the user id that the fragment's onCheckedChanged reads back.
                check_in.setTag(id);
                check_out.setTag(id);
                check_in.setChecked(member.subscribedIn);
                check_in.setOnCheckedChangeListener(memberHolder);
                check_out.setChecked(member.subscribedOut);
                check_out.setOnCheckedChangeListener(memberHolder);


                String name = member.user.getName();

                ((TextView) ButterKnife.findById(memberHolder.itemView, R.id.fences_settings_element_name)).setText(name);
                // set image
                ImageView imageView = (ImageView) ButterKnife.findById(memberHolder.itemView, R.id.fences_settings_element_image);
                // Member images are loaded by avatar id rather than user id.
                ImageUtil.getInstance(memberHolder.itemView.getContext()).loadWithId(member.user.getAvatarId())
                        .withDefault(R.drawable.default_avatar_user).transformToRounded()
                        .into(imageView);
            }
        }
    }

    @Override
    public final Object getItem(final int position) {
        return getMember(position);
    }

    public FencesSettingsAdapter(final Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resources = context.getResources();
    }

    /**
     * Copies the given list under the lock on the adapter's own list, then derives the header
     * positions. index ends at 1 plus the number of items before the first invitation, which is
     * the invitation header's position once the member header at 0 is counted. For example, 3
     * members then 2 invitations give index 4, sections {member header, 0} and {invitation header,
     * 4}, and 7 rows in all.
     */
    public final void setMembers(final List<MemberItem> members) {
        synchronized (this.members) {
            this.members.clear();
            this.members.addAll(members);
        }

        // get index of first invitation
        int index = 1;
        // With no invitation in the list, only the member header is kept.
        boolean showInvitations = false;
        for (MemberItem member : members) {
            if (member.invitation != null) {
                showInvitations = true;
                break;
            }
            index++;
        }

        // get header positions
        if (showInvitations) {
            sections = new int[][] {
                    { R.string.fences_settings_notification_header, 0 }, // member section
                    { R.string.circle_info_invitation_header, index } // invitation section
            };
        } else {
            sections = new int[][] {
                    { R.string.fences_settings_notification_header, 0 } // member section
            };
        }

        // update list
        notifyDataSetChanged();
    }

    /**
     * Adds one row per section header, but only when there is at least one item. An empty list
     * returns 0 without reading sections, which is still null before the first setMembers.
     */
    @Override
    public final int getItemCount() {
        int memberCount;
        synchronized (members) {
            memberCount = 0 + members.size();
        }
        return memberCount > 0 ? memberCount + sections.length : memberCount;
    }

    @Override
    public final int getItemViewType(final int position) {
        if (isSectionHeader(position)) {
            // header
            return 0;
        } else {
            // Any position that is not a header maps to an item, so the member is not null here.
            MemberItem member = getMember(position);
            if (member.invitation == null) {
                // normal member
                return 1;
            } else {
                // pending invitation
                return 2;
            }
        }
    }

    /**
     * Converts a list position to an index in members by subtracting the headers at or before it.
     * With headers at 0 and 4, position 5 counts both and returns members.get(3), the first
     * invitation, while position 2 counts one and returns members.get(1). Header positions give
     * null.
     */
    private MemberItem getMember(final int position) {
        MemberItem member = null;

        if (!isSectionHeader(position)) {
            // no header --> get member

            // get offset
            int offset = 0;
            for (int[] section : sections) {
                if (position >= section[1]) {
                    offset++;
                } else {
                    break;
                }
            }

            // get member
            member = members.get(position - offset);
        }

        return member;
    }

    /**
     * Only an exact position match counts as a header.
     */
    private boolean isSectionHeader(final int position) {
        boolean isHeader = false;

        // check section list by outer elements
        for (int[] section : sections) {
            if (section[1] == position) {
                isHeader = true;
                break;
            }
        }

        return isHeader;
    }
}
