/*
 * Drives the group details screen as one RecyclerView whose rows are picked by integer view-type
 * codes from 0 to 14. buildViewTypes walks the members, invitations and images lists and records
 * one code per position in a SparseIntArray. getItemCount, getItemViewType and onBindViewHolder
 * all read that array, and onCreateViewHolder turns each code into a holder with its layout.
 * Binding reads the lists and the helpers built in the constructor, whose callbacks are attached
 * to buttons through small click listener classes. Callers set the lists and then call
 * buildViewTypes; until that first call the list has no rows.
 */
package net.zalmevex.android.group.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.contacts.ContactsLoader;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.ui.contact.Contact;
import net.zalmevex.android.ui.contact.ContactPhoneMatcher;
import net.zalmevex.android.ui.delegates.adapter.DividerAdapterDelegate;
import net.zalmevex.android.ui.delegates.adapter.HeaderAdapterDelegate;
import net.zalmevex.android.ui.delegates.adapter.HeaderRightActionAdapterDelegate;
import net.zalmevex.android.ui.delegates.adapter.HeaderRightActionClickListener;
import net.zalmevex.android.ui.delegates.adapter.LeftActionAdapterDelegate;
import net.zalmevex.android.ui.delegates.adapter.LeftActionClickListener;
import net.zalmevex.android.ui.widget.ContactChip;
import net.zalmevex.android.ui.widget.InvitationClickListener;
import net.zalmevex.android.util.CollectionUtils2;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Adapter for the {@link GroupDetailsActivity}.
 */
public final class GroupDetailsAdapter extends RecyclerView.Adapter {

    private final LocationModeDelegate   locationModeDelegate;

    private final DividerAdapterDelegate titleSpacerDelegate;

    private final HeaderAdapterDelegate  membersHeaderDelegate;
    /**
     * Holds the group id, context and member callbacks that member rows (code 3) read while
     * binding.
     */
    private final GroupDetailsAdapterMembers membersAdapter;
    private final NoMembersDelegate      noMembersDelegate;

    private final DividerAdapterDelegate addMemberSpacerDelegate;
    private final LeftActionAdapterDelegate addMemberDelegate;

    private final HeaderAdapterDelegate  invitesHeaderDelegate;
    /**
     * Supplies the context and invitation callbacks for the single chip row (code 8).
     */
    private final GroupDetailsAdapterInvites    invitesAdapter;
    private final DividerAdapterDelegate invitesSpacerDelegate;

    private final GroupDetailsAdapterNotificationHistory     notificationHistoryAdapter;

    private final DividerAdapterDelegate albumSpacerDelegate;
    /**
     * Wraps headerRightActions; the button of the album header row (code 12) fires it.
     */
    private final HeaderRightActionAdapterDelegate    albumHeaderDelegate;
    /**
     * Provides the context and image click listener for the grid in the album row (code 13).
     */
    private final GroupDetailsAdapterAlbum         albumAdapter;


    private final GroupDetailsAdapterLeaveGroup         leaveGroupAdapter;

    /**
     * Maps row position to view-type code. buildViewTypes inserts keys 0, 1, 2 and so on in
     * increasing order, so an entry's index and its position are the same number.
     */
    private final SparseIntArray viewTypes = new SparseIntArray();

    private final Context        context;

    /**
     * These lists start empty. The images list object itself is handed to each ImageGridAdapter
     * built when the album row binds.
     */
    List<UserModel>        members = new ArrayList<>(0);
    List<InvitationModel>  invitations = new ArrayList<>(0);
    List<ImageModel>  images = new ArrayList<>(0);

    /** Provides the active group id. */
    public interface GroupIdProvider {
        String getGroupId();
    }

    /**
     * Action provider for the header right action button.
     */
    public interface HeaderRightActions extends VoidCallback {}

    /**
     * Action provider for the notification history button.
     */
    public interface NotificationHistoryActions extends VoidCallback {}

    public interface AddMemberActionHandler extends VoidCallback {}

    /**
     * Action provider for the leave group button.
     */
    public interface LeaveGroupActions extends VoidCallback {}

    /**
     * Builds every per-section helper once from the injected callbacks. The group id is read a
     * single time here, so member rows show tracking modes for the group that was active when the
     * adapter was built.
     */
    @Inject
    public GroupDetailsAdapter(
        GroupIdProvider groupIdProvider,
        FamilonetApplication context,
        GroupDetailsAdapterMembers.MemberActions memberActions,
        HeaderRightActions headerRightActions,
        LeaveGroupActions leaveGroupActions,
        ImageGridAdapter.OnImageClickListener imageClickListener,
        NotificationHistoryActions notificationHistoryActions,
        GroupDetailsAdapterInvites.InvitationActions invitationActions,
        AddMemberActionHandler AddMemberActionHandler) {

        this.context               = context;

        String groupId = groupIdProvider.getGroupId();

        this.locationModeDelegate       = new LocationModeDelegate();

        this.titleSpacerDelegate        = new DividerAdapterDelegate();

        this.membersHeaderDelegate      = new HeaderAdapterDelegate();
        this.membersAdapter             = new GroupDetailsAdapterMembers(context, memberActions, groupId);
        this.noMembersDelegate          = new NoMembersDelegate();

        this.addMemberSpacerDelegate    = new DividerAdapterDelegate();
        this.addMemberDelegate          = new LeftActionAdapterDelegate(AddMemberActionHandler);

        this.invitesHeaderDelegate      = new HeaderAdapterDelegate();
        this.invitesAdapter             = new GroupDetailsAdapterInvites(context, invitationActions);
        this.invitesSpacerDelegate      = new DividerAdapterDelegate();

        this.notificationHistoryAdapter = new GroupDetailsAdapterNotificationHistory(notificationHistoryActions);

        this.albumSpacerDelegate        = new DividerAdapterDelegate();
        this.albumHeaderDelegate        = new HeaderRightActionAdapterDelegate(headerRightActions);
        this.albumAdapter               = new GroupDetailsAdapterAlbum(context, imageClickListener);

        this.leaveGroupAdapter          = new GroupDetailsAdapterLeaveGroup(leaveGroupActions);
    }

    /**
     * Each code gets its own branch, but codes 1, 6, 9 and 11 all create plain divider holders,
     * and 2 and 7 plain headers; they differ only in where they sit and how they bind. Any other
     * code throws IllegalArgumentException, so a new code in buildViewTypes needs a branch here
     * too.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            holder = new LocationModeDelegate.LocationModeViewHolder(
                inflater.inflate(R.layout.group_details_location_mode, viewGroup, false));
        } else if (viewType == 1) {
            holder = DividerAdapterDelegate.createViewHolder(viewGroup);
        } else if (viewType == 2) {
            holder = HeaderAdapterDelegate.createViewHolder(viewGroup);
        } else if (viewType == 3) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            holder = new GroupDetailsAdapterMembers.MemberViewHolder(
                inflater.inflate(R.layout.group_details_adapter_member, viewGroup, false));
        } else if (viewType == 4) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            holder = new NoMembersDelegate.NoMembersViewHolder(
                inflater.inflate(R.layout.group_details_adapter_member_none, viewGroup, false));
        } else if (viewType == 5) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            holder = new LeftActionAdapterDelegate.LeftActionViewHolder(
                inflater.inflate(R.layout.list_left_action, viewGroup, false));
        } else if (viewType == 6) {
            holder = DividerAdapterDelegate.createViewHolder(viewGroup);
        } else if (viewType == 7) {
            holder = HeaderAdapterDelegate.createViewHolder(viewGroup);
        } else if (viewType == 8) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            holder = new GroupDetailsAdapterInvites.InvitationHolder(
                inflater.inflate(R.layout.group_details_adapter_invites, viewGroup, false));
        } else if (viewType == 9) {
            holder = DividerAdapterDelegate.createViewHolder(viewGroup);
        } else if (viewType == 10) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            holder = new GroupDetailsAdapterNotificationHistory.NotificationHistoryHolder(
                inflater.inflate(R.layout.group_details_adapter_notification_history, viewGroup, false));
        } else if (viewType == 11) {
            holder = DividerAdapterDelegate.createViewHolder(viewGroup);
        } else if (viewType == 12) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            holder = new HeaderRightActionAdapterDelegate.HeaderRightActionViewHolder(
                inflater.inflate(R.layout.list_header_item_right_action, viewGroup, false));
        } else if (viewType == 13) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            holder = new GroupDetailsAdapterAlbum.AlbumHolder(
                inflater.inflate(R.layout.group_details_adapter_album, viewGroup, false));
        } else if (viewType == 14) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            holder = new GroupDetailsAdapterLeaveGroup.LeaveHolder(
                inflater.inflate(R.layout.group_details_adapter_leave, viewGroup, false));
        }
        else {
            throw new IllegalArgumentException("No delegate found for viewType " + viewType);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // valueAt can stand in for get here only because the keys are exactly 0 to n-1.
        // SparseIntArray keeps keys sorted, so the i-th value belongs to position i.
        return this.viewTypes.valueAt(position);
    }

    @Override
    public int getItemCount() {
        // Zero until buildViewTypes has run.
        return this.viewTypes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Codes 0, 1, 4, 6, 9 and 11 have no branch below; their inflated layouts are shown as
        // they are.
        int viewType = this.viewTypes.valueAt(position);
        if (viewType == 2) {
            String label = context.getString(R.string.members);
            HeaderAdapterDelegate.bindText(label, holder);
        } else if (viewType == 3) {
            // Item position doesn't consider those added above the list items, so offset by it.
            int itemPosition = position - 3;
            // Positions 0 to 2 hold the location mode row, the title divider and the members
            // header. So position 3 reads members.get(0) and position 5 reads members.get(2). This
            // holds only while members is still the list that buildViewTypes counted.
            UserModel model = members.get(itemPosition);
            GroupDetailsAdapterMembers.MemberViewHolder memberHolder = (GroupDetailsAdapterMembers.MemberViewHolder) holder;
            // The tracking mode is looked up for the group id captured at construction, and its
            // small image is drawn at the end of the title.
            UserModel.TrackingMode mode = UserModel.TrackingMode.fromString(model.getTrackingMode(membersAdapter.groupId));
            memberHolder.title.setText(model.getName());
            memberHolder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, mode.getSmallImage(), 0);
            String avatarId = model.getAvatarId();
            // A missing avatar falls back to the default user drawable, and the image is drawn
            // rounded.
            ImageUtil.getInstance(membersAdapter.context).loadWithId(avatarId).withDefault(R.drawable.default_avatar_user)
                .transformToRounded().withDefault(R.drawable.default_avatar_user).into(memberHolder.leftImage);
            // Listeners are rebuilt on every bind, so a recycled holder reports the member it now
            // shows rather than the one it held before.
            memberHolder.rightImage.setOnClickListener(MemberRemoveClickListener.create(membersAdapter, model));
            memberHolder.view.setOnClickListener(MemberClickListener.create(membersAdapter, model));
        } else if (viewType == 5) {
            String label = context.getString(R.string.member_model_add);
            LeftActionAdapterDelegate.LeftActionViewHolder actionHolder = (LeftActionAdapterDelegate.LeftActionViewHolder) holder;
            actionHolder.button.setText(label);
            // Clicks go through addMemberDelegate, which wraps the AddMemberActionHandler given to
            // the constructor.
            actionHolder.button.setOnClickListener(LeftActionClickListener.create(this.addMemberDelegate));
        } else if (viewType == 7) {
            String label = context.getString(R.string.open_invites);
            HeaderAdapterDelegate.bindText(label, holder);
        } else if (viewType == 8) {
            GroupDetailsAdapterInvites.InvitationHolder invitationHolder = (GroupDetailsAdapterInvites.InvitationHolder) holder;
            // All invitations share this one row. Clearing first keeps chips from an earlier bind
            // of a recycled holder from piling up.
            invitationHolder.view.removeAllViews();
            for (InvitationModel invitation : this.invitations) {
                ContactChip chip = new ContactChip(invitesAdapter.context);
                InvitationCancelAction cancelAction = new InvitationCancelAction(invitesAdapter, invitation);
                // charAt(0) below needs a non-empty name; an empty name throws
                // StringIndexOutOfBoundsException.
                String name = invitation.getName();
                chip.nameText.setText(name);
                Context chipContext = chip.getContext();
                int chipHeight = chipContext.getResources().getDimensionPixelSize(R.dimen.chip_height);
                // The placeholder avatar is a round drawable chip_height pixels wide and high,
                // showing the name's first letter in upper case. ColorGenerator.MATERIAL derives
                // its colour from the name, so the same name always gets the same colour.
                TextDrawable avatar = TextDrawable.builder().beginConfig().width(chipHeight).height(chipHeight).endConfig()
                    .textColor(-16777216).bold().toUpperCase().buildRound(String.valueOf(name.charAt(0)), ColorGenerator.MATERIAL.getColor(name));
                chip.photoImage.setImageDrawable(avatar);
                // Maps what ContactsLoader emits through a ContactPhoneMatcher for this
                // invitation. On the main thread it passes the result, cast to Contact, to
                // ContactChip.loadPhoto. The subscription is kept on the chip.
                chip.subscription = ContactsLoader.loadContacts(chipContext).map(new ContactPhoneMatcher(invitation))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(contact -> ContactChip.loadPhoto(chip, chipContext, (Contact) contact));
                // The dismiss button reaches invitationActions through an InvitationCancelAction
                // holding the invitation from this pass of the loop.
                chip.dismissButton.setOnClickListener(InvitationClickListener.create(cancelAction, invitation));
                invitationHolder.view.addView(chip);
            }
        } else if (viewType == 10) {
            ((GroupDetailsAdapterNotificationHistory.NotificationHistoryHolder) holder).view
                .setOnClickListener(NotificationHistoryClickListener.create(this.notificationHistoryAdapter));
        } else if (viewType == 12) {
            // The header title and the text of its right-side button both come from string
            // resources. The button fires albumHeaderDelegate, which wraps headerRightActions.
            HeaderRightActionAdapterDelegate.RightActionData data = new HeaderRightActionAdapterDelegate.RightActionData(
                context.getString(R.string.shared_photos_videos),
                context.getString(R.string.see_all)
            );
            HeaderRightActionAdapterDelegate.HeaderRightActionViewHolder headerHolder = (HeaderRightActionAdapterDelegate.HeaderRightActionViewHolder) holder;
            headerHolder.title.setText(data.label);
            headerHolder.button.setText(data.description);
            headerHolder.button.setOnClickListener(HeaderRightActionClickListener.create(this.albumHeaderDelegate));
        } else if (viewType == 13) {
            ((GroupDetailsAdapterAlbum.AlbumHolder) holder).view
                .setAdapter(new ImageGridAdapter(albumAdapter.context, images, albumAdapter.imageClickListener));
        } else if (viewType == 14) {
            GroupDetailsAdapterLeaveGroup.LeaveHolder leaveHolder = (GroupDetailsAdapterLeaveGroup.LeaveHolder) holder;
            // The label and listener are set on every bind; a click goes to the LeaveGroupActions
            // held by leaveGroupAdapter.
            leaveHolder.button.setText(R.string.circle_info_leave_circle);
            leaveHolder.button.setOnClickListener(LeaveGroupClickListener.create(this.leaveGroupAdapter));
        }
    }

    /**
     * Create the mapping from position to view type. This method will notify data set changed.
     */
    final void buildViewTypes() {
        // Codes from top to bottom are 0, 1 and 2; then one 3 per member, or a single 4 when there
        // are none; 5 and 6; then 7, 8 and 9 only when there are invitations; 10 and 11; 12 and 13
        // only when there are images; and 14 last. For example, two members with no invitations
        // and no images give 0,1,2,3,3,5,6,10,11,14, which is ten rows. With no data at all there
        // are nine.
        int viewPosition = 0;
        // Clearing first drops every row from the previous build; a shorter list would otherwise
        // leave stale positions at the end.
        viewTypes.clear();
        // the location mode goes on top
        viewTypes.put(viewPosition++, 0);
        // left side title
        viewTypes.put(viewPosition++, 1);
        viewTypes.put(viewPosition++, 2);

        if (!CollectionUtils2.isNullOrEmpty(members)) {
            // People
            for (int i = 0; i < members.size(); i++) {
                viewTypes.put(viewPosition++, 3);
            }
        } else {
            viewTypes.put(viewPosition++, 4);
        }

        // Invite new member entry
        viewTypes.put(viewPosition++, 5);

        // spacer
        viewTypes.put(viewPosition++, 6);

        // Invites
        if (!CollectionUtils2.isNullOrEmpty(invitations)) {
            // Header, chip row and divider are added together, so an empty invitation list leaves
            // no bare header behind.
            viewTypes.put(viewPosition++, 7);
            viewTypes.put(viewPosition++, 8);
            viewTypes.put(viewPosition++, 9);
        }

        // Notification History
        viewTypes.put(viewPosition++, 10);

        // spacer
        viewTypes.put(viewPosition++, 11);

        // Album
        if (!CollectionUtils2.isNullOrEmpty(images)) {
            // Same for the album: header and grid appear only together.
            viewTypes.put(viewPosition++, 12);
            viewTypes.put(viewPosition++, 13);
        }

        // Leave group
        viewTypes.put(viewPosition++, 14);

        // notify the change
        notifyDataSetChanged();
    }
}
