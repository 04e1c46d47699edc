/*
 * Builds the group picker's single RecyclerView list from four data lists, each under its own
 * header: pending invitations, the user's groups paired with their latest event, favourite
 * contacts and other contacts, followed by one recommend row. setData copies the lists and calls
 * rebuildViewTypes, which fills a position-to-view-type table and records where each section
 * starts. getItemCount, getItemViewType and onBindViewHolder all read that table. Binding maps a
 * position back into its source list by subtracting the section start, so the table must be
 * rebuilt whenever a list changes, before the adapter is notified.
 */
package net.zalmevex.android.group.picker;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import net.zalmevex.android.activities.GroupPickerActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.MessageModel;
import net.zalmevex.android.model.Others;
import net.zalmevex.android.model.RequestModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.ZoneactionModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.NotificationDataHelper;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.ui.contact.Contact;
import net.zalmevex.android.ui.delegates.adapter.HeaderAdapterDelegate;
import net.zalmevex.android.util.CollectionUtils2;

public final class GroupPickerAdapter extends RecyclerView.Adapter {
    /**
     * View-type codes stored in viewTypes; each must have a branch in onCreateViewHolder, or that
     * method throws IllegalArgumentException.
     */
    private static final int GROUP_GOGROUP = 0;
    private static final int GROUP_INVITATION = 1;
    private static final int HEADER_MY_GROUPS = 2;
    private static final int HEADER_INVITATION = 3;
    private static final int RECOMMEND = 4;
    private static final int CONTACTS_HEADER = 5;
    private static final int CONTACTS_CONTACT = 6;
    private static final int FAVORITES_HEADER = 7;
    private static final int FAVORITES_CONTACT = 8;

    private final GroupPickerActivity activity;

    private final GroupPickerInvitationAdapterDelegate invitationDelegate;
    /**
     * Its title field holds the string set by setFilter, which group rows pass when counting new
     * events.
     */
    public final GroupPickerGroupAdapterDelegate groupDelegate;
    private final GroupPickerContactsDelegate contactsDelegate;
    private final GroupPickerContactsDelegate favoriteDelegate;

    private final HeaderAdapterDelegate myGroupsHeader;
    private final HeaderAdapterDelegate invitationsHeader;
    private final HeaderAdapterDelegate familonetContactsHeader;
    private final HeaderAdapterDelegate favoriteContactsHeader;
    private final GroupPickerRecommend recommend;

    /**
     * Backing lists, indexed by position minus the section start; they are public and mutable, so
     * a direct change must be followed by rebuildViewTypes and a notify call, or positions and
     * list sizes disagree.
     */
    public final List<Pair<CircleModel, EventModel>> groups = new ArrayList<>();
    public final List<InvitationModel> invitations = new ArrayList<>();
    public final List<Contact> contacts = new ArrayList<>();
    public final List<Contact> favoriteContacts = new ArrayList<>();

    /**
     * First position of each section's items, one past its header; rebuildViewTypes leaves a value
     * untouched when its section is empty, so it is meaningful only while that section has rows.
     */
    private int contactsSectionStart;
    private int groupSectionStart;
    private int favoriteSectionStart;
    /**
     * Position-to-view-type table; its keys are the gapless positions 0..n, so an entry's index
     * equals its key.
     */
    private final SparseIntArray viewTypes = new SparseIntArray();

    public GroupPickerAdapter(GroupPickerActivity groupPickerActivity, RecommendCallback recommendCallback) {
        activity = groupPickerActivity;

        groupDelegate = new GroupPickerGroupAdapterDelegate(groupPickerActivity);
        invitationDelegate = new GroupPickerInvitationAdapterDelegate(groupPickerActivity);
        contactsDelegate = new GroupPickerContactsDelegate(groupPickerActivity, true);
        favoriteDelegate = new GroupPickerContactsDelegate(groupPickerActivity, false);
        myGroupsHeader = new HeaderAdapterDelegate();
        invitationsHeader = new HeaderAdapterDelegate();
        familonetContactsHeader = new HeaderAdapterDelegate();
        favoriteContactsHeader = new HeaderAdapterDelegate();
        recommend = new GroupPickerRecommend(recommendCallback);

        // Both contact delegates report row actions to the activity.
        contactsDelegate.actionListener = groupPickerActivity;
        favoriteDelegate.actionListener = groupPickerActivity;
        // Built from the still-empty lists, so the adapter starts with zero items and no recommend
        // row.
        rebuildViewTypes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Invitation, recommend and group rows inflate their own layouts; all four header types
        // share HeaderAdapterDelegate's holder, and contact rows come from the matching contacts
        // delegate.
        if (viewType == GROUP_INVITATION) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new GroupPickerInvitationAdapterDelegate.InvitationViewHolder(
                    inflater.inflate(R.layout.group_picker_list_invitation_item, parent, false));
        } else if (viewType == HEADER_INVITATION) {
            return HeaderAdapterDelegate.createViewHolder(parent);
        } else if (viewType == HEADER_MY_GROUPS) {
            return HeaderAdapterDelegate.createViewHolder(parent);
        } else if (viewType == RECOMMEND) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new GroupPickerRecommend.RecommendHolder(
                    inflater.inflate(R.layout.group_picker_recommend, parent, false));
        } else if (viewType == GROUP_GOGROUP) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new GroupPickerGroupAdapterDelegate.GroupViewHolder(
                    inflater.inflate(R.layout.group_picker_list_group_item, parent, false));
        } else if (viewType == CONTACTS_CONTACT) {
            return contactsDelegate.onCreateViewHolder(parent);
        } else if (viewType == CONTACTS_HEADER) {
            return HeaderAdapterDelegate.createViewHolder(parent);
        } else if (viewType == FAVORITES_HEADER) {
            return HeaderAdapterDelegate.createViewHolder(parent);
        } else if (viewType == FAVORITES_CONTACT) {
            return favoriteDelegate.onCreateViewHolder(parent);
        }

        throw new IllegalArgumentException("No delegate found viewType:" + viewType);
    }

    @Override
    public int getItemViewType(int i) {
        // valueAt takes an index, not a key; because keys are inserted as 0, 1, 2 and so on
        // without gaps, the index is the position.
        return viewTypes.valueAt(i);
    }

    @Override
    public int getItemCount() {
        // Counts every table entry, including headers and the trailing recommend row.
        return viewTypes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = viewTypes.valueAt(position);
        switch (viewType) {
            case GROUP_GOGROUP:
                {
                    GroupPickerGroupAdapterDelegate delegate = groupDelegate;
                    // Example: with two invitations, positions 0 to 2 hold the invitation header
                    // and rows, the groups header sits at 3, groupSectionStart is 4, and position
                    // 5 reads groups.get(1).
                    Pair<CircleModel, EventModel> pair = groups.get(position - groupSectionStart);
                    GroupPickerGroupAdapterDelegate.GroupViewHolder groupHolder = (GroupPickerGroupAdapterDelegate.GroupViewHolder) holder;
                    CircleModel circle = pair.first;
                    EventModel event = pair.second;
                    String groupName = DataStore.from(delegate.activity).getGroupName(circle);
                    groupHolder.txtGroupName.setText(groupName);
                    // With no event, the three event text views are hidden with INVISIBLE, which
                    // keeps their space. The divider is reset to visible because the holder may be
                    // recycled from a row where it was hidden.
                    if (event == null) {
                        groupHolder.dividerView.setVisibility(View.VISIBLE);
                        groupHolder.txtLatestEventAction.setVisibility(View.INVISIBLE);
                        groupHolder.txtLatestEventMember.setVisibility(View.INVISIBLE);
                        groupHolder.txtLatestEventTime.setVisibility(View.INVISIBLE);
                    } else {
                        // A positive new-event count replaces the time text with a badge icon.
                        // Otherwise the icon is cleared, and the time shows as clock time for
                        // events from today or as a relative day span for older ones.
                        if (NotificationDataHelper.getNewEventCount(delegate.title, circle.getId(), delegate.activity) > 0) {
                            groupHolder.txtLatestEventTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.badge_blue, 0, 0, 0);
                            groupHolder.txtLatestEventTime.setText("");
                        } else {
                            groupHolder.txtLatestEventTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            if (DateUtils.isToday(event.getDatetime().getTime())) {
                                groupHolder.txtLatestEventTime.setText(DateUtils.formatDateTime(delegate.activity,
                                        event.getDatetime().getTime(), DateUtils.FORMAT_SHOW_TIME));
                            } else {
                                groupHolder.txtLatestEventTime.setText(DateUtils.getRelativeTimeSpanString(
                                        event.getDatetime().getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS));
                            }
                        }
                        Resources resources = delegate.activity.getResources();
                        String name;
                        String text;
                        // Each event type takes the member name and an action sentence from its
                        // associated model; each cast expects the associated model to match the
                        // event type, and types not listed here throw.
                        switch (event.getType()) {
                            case CIRCLE_JOINED:
                                name = ((UserModel) event.getAssociatedModel()).getName();
                                text = resources.getString(R.string.message_event_type_circle_joined);
                                break;
                            case CIRCLE_UPDATED:
                                {
                                    name = circle.getTitle();
                                    UserModel user = event.getPublisher();
                                    // When there is no publisher, the deleted-member string takes
                                    // the place of the user's name.
                                    text = user != null
                                            ? resources.getString(R.string.message_event_type_group_renamed,
                                            user.getName(), circle.getTitle())
                                            : resources.getString(R.string.message_event_type_group_renamed,
                                            resources.getString(R.string.member_model_deleted), circle.getTitle());
                                    break;
                                }
                            case MESSAGE_CREATED:
                                {
                                    MessageModel message = (MessageModel) event.getAssociatedModel();
                                    name = message.getName();
                                    // A message without text counts as an image message, text
                                    // without an image is shown as is, and a message with both
                                    // uses the combined string.
                                    if (message.getMessage() == null) {
                                        text = resources.getString(R.string.event_grouppicker_message_image);
                                        break;
                                    }
                                    if (message.getImage() == null) {
                                        text = message.getMessage();
                                        break;
                                    }
                                    text = resources.getString(R.string.event_grouppicker_message_both,
                                            message.getMessage());
                                    break;
                                }
                            case CHECKIN_CREATED:
                                {
                                    LocationModel location = (LocationModel) event.getAssociatedModel();
                                    name = location.getName();
                                    if (location.getImage() == null) {
                                        text = resources.getString(R.string.event_grouppicker_checkin_text,
                                                location.getTitle());
                                        break;
                                    }
                                    text = resources.getString(R.string.event_grouppicker_checkin_image,
                                            location.getTitle());
                                    break;
                                }
                            case ALERT_CREATED:
                                {
                                    LocationModel location = (LocationModel) event.getAssociatedModel();
                                    name = location.getName();
                                    text = resources.getString(R.string.event_grouppicker_alert,
                                            location.getTitle());
                                    break;
                                }
                            case REQUEST_CREATED:
                                name = ((RequestModel) event.getAssociatedModel()).getName();
                                text = resources.getString(R.string.event_grouppicker_request);
                                break;
                            case ZONEACTION_CREATED:
                                {
                                    ZoneactionModel zoneaction = (ZoneactionModel) event.getAssociatedModel();
                                    name = zoneaction.getName();
                                    // Only IN and OUT are rendered; any other direction throws.
                                    switch (zoneaction.getDir()) {
                                        case IN:
                                            text = resources.getString(R.string.event_grouppicker_enterplace,
                                                    zoneaction.getTitle());
                                            break;
                                        case OUT:
                                            text = resources.getString(R.string.event_grouppicker_leaveplace,
                                                    zoneaction.getTitle());
                                            break;
                                        default:
                                            throw new IllegalArgumentException("unexpected Zone Action direction: "
                                                    + zoneaction.getDir());
                                    }
                                    break;
                                }
                            default:
                                throw new IllegalArgumentException("cannot render EventModels of type "
                                        + event.getType() + "here");
                        }
                        GroupPickerGroupAdapterDelegate.EventDescription description =
                                new GroupPickerGroupAdapterDelegate.EventDescription(name, text);
                        groupHolder.txtLatestEventMember.setText(description.member);
                        groupHolder.txtLatestEventAction.setText(description.action);
                        groupHolder.txtLatestEventAction.setVisibility(View.VISIBLE);
                        groupHolder.txtLatestEventMember.setVisibility(View.VISIBLE);
                        groupHolder.txtLatestEventTime.setVisibility(View.VISIBLE);
                        // Every visibility is set again here because holders are recycled between
                        // rows with and without an event.
                        groupHolder.dividerView.setVisibility(View.VISIBLE);
                    }
                    ImageUtil.getInstance(delegate.activity).loadWithId(circle.getImg()).transformToRounded()
                            .withDefault(R.drawable.default_avatar_group).into(groupHolder.imgvGroupImage);
                    // A new listener is attached on each bind so it refers to the circle this
                    // holder now shows.
                    groupHolder.itemView.setOnClickListener(GroupItemClickListener.create(delegate, circle));
                    // getItemCount() - 2 is the last position before the trailing recommend row,
                    // so only the final group row loses its divider, and only when groups are the
                    // last section.
                    if (position == getItemCount() - 2) {
                        ((GroupPickerGroupAdapterDelegate.GroupViewHolder) holder).dividerView.setVisibility(View.GONE);
                    }
                    break;
                }
            case GROUP_INVITATION:
                {
                    GroupPickerInvitationAdapterDelegate delegate = invitationDelegate;
                    // Invitations are laid out first, right after their header at position 0, so
                    // their section always starts at 1.
                    InvitationModel model = invitations.get(position - 1);
                    GroupPickerInvitationAdapterDelegate.InvitationViewHolder invitationHolder = (GroupPickerInvitationAdapterDelegate.InvitationViewHolder) holder;
                    invitationHolder.txtGroupName.setText(model.getCircleName());
                    TextView txtMembercount = invitationHolder.txtMembercount;
                    Resources resources = delegate.activity.getResources();
                    List<String> names = new ArrayList<>();
                    names.add(model.getCreatorName());
                    List others = model.getOthers();
                    // creator plus at most two other members are named, the rest is counted
                    for (int index = 0; index < others.size() && index < 2; index++) {
                        names.add(((Others) others.get(index)).getName());
                    }
                    String members = StringUtils.join(names, ", ");
                    // Counts members beyond the three who can be named: creator plus others minus
                    // three, floored at zero. Example: four others give the creator and two others
                    // by name with remaining 2, which picks the plural string; three others give
                    // remaining 1 and the singular string.
                    int remaining = ObjectUtils.max(others.size() + 1 - 3, 0);
                    switch (remaining) {
                        case 0:
                            break;
                        case 1:
                            members = resources.getString(R.string.circle_other, members);
                            break;
                        default:
                            members = resources.getString(R.string.circle_others, members, remaining);
                            break;
                    }
                    txtMembercount.setText(members);
                    String creatorName = model.getCreatorName();
                    // The creator name is HTML-escaped before being wrapped in italics and parsed,
                    // so markup in a name shows as text; an empty name falls back to the
                    // deleted-member string.
                    Spanned spanned = Html.fromHtml(delegate.activity.getString(R.string.invitation_title,
                            "<i>" + (TextUtils.isEmpty(creatorName)
                                    ? delegate.activity.getString(R.string.member_model_deleted)
                                    : TextUtils.htmlEncode(creatorName)) + "</i>"));
                    invitationHolder.txtLatestMember.setText(spanned);
                    ImageUtil.getInstance(delegate.activity).loadWithId(model.getCircleImage()).transformToRounded()
                            .withDefault(R.drawable.default_avatar_user).into(invitationHolder.imgvGroupImage);
                    // The listeners capture this holder and model, so a click acts on the
                    // invitation currently bound here.
                    invitationHolder.btnAccept.setOnClickListener(InvitationAcceptListener.create(delegate, invitationHolder, model));
                    invitationHolder.btnDismiss.setOnClickListener(InvitationDeclineListener.create(delegate, invitationHolder, model));
                    break;
                }
            case HEADER_MY_GROUPS:
                HeaderAdapterDelegate.bindText(activity.getString(R.string.group_picker_header_my_groups), holder);
                break;
            case HEADER_INVITATION:
                HeaderAdapterDelegate.bindText(activity.getString(R.string.group_picker_header_invitations), holder);
                break;
            case RECOMMEND:
                ((GroupPickerRecommend.RecommendHolder) holder).root.setOnClickListener(RecommendClickListener.create(recommend));
                break;
            case CONTACTS_HEADER:
                HeaderAdapterDelegate.bindText(activity.getString(R.string.group_picker_header_familonet_contacts), holder);
                break;
            case CONTACTS_CONTACT:
                contactsDelegate.onBindViewHolder(contacts.get(position - contactsSectionStart), holder);
                // Same last-row divider rule as for group rows.
                if (position == getItemCount() - 2) {
                    GroupPickerContactsDelegate.hideDivider(holder);
                }
                break;
            case FAVORITES_HEADER:
                HeaderAdapterDelegate.bindText(activity.getString(R.string.group_picker_header_favorite_contacts), holder);
                break;
            case FAVORITES_CONTACT:
                favoriteDelegate.onBindViewHolder(favoriteContacts.get(position - favoriteSectionStart), holder);
                if (position == getItemCount() - 2) {
                    GroupPickerContactsDelegate.hideDivider(holder);
                }
                break;
            default:
                break;
        }
    }

    // Maps each position to its view type; a section start is the first position after its header.
    public void rebuildViewTypes() {
        viewTypes.clear();
        int insert = 0;
        // Section order is fixed: invitations, groups, favourites, then contacts. An empty or null
        // list gets neither a header nor rows.
        if (!CollectionUtils2.isNullOrEmpty(invitations)) {
            viewTypes.put(insert++, HEADER_INVITATION);
            for (Object invitation : invitations) {
                viewTypes.put(insert++, GROUP_INVITATION);
            }
        }
        if (!CollectionUtils2.isNullOrEmpty(groups)) {
            viewTypes.put(insert++, HEADER_MY_GROUPS);
            groupSectionStart = insert;
            for (Object group : groups) {
                viewTypes.put(insert++, GROUP_GOGROUP);
            }
        }
        if (!CollectionUtils2.isNullOrEmpty(favoriteContacts)) {
            viewTypes.put(insert++, FAVORITES_HEADER);
            favoriteSectionStart = insert;
            for (Object contact : favoriteContacts) {
                viewTypes.put(insert++, FAVORITES_CONTACT);
            }
        }
        if (!CollectionUtils2.isNullOrEmpty(contacts)) {
            viewTypes.put(insert++, CONTACTS_HEADER);
            contactsSectionStart = insert;
            for (Object contact : contacts) {
                viewTypes.put(insert++, CONTACTS_CONTACT);
            }
        }

        // The recommend row goes at position insert, after every item, and only when some section
        // has rows, so an adapter with all lists empty reports zero items.
        if (insert != 0) {
            viewTypes.put(insert, RECOMMEND);
        }
    }

    /**
     * Replaces the four lists (a null list counts as empty) and redraws the whole list.
     */
    public void setData(List<Pair<CircleModel, EventModel>> groups, List<InvitationModel> invitations,
                        List<Contact> contacts, List<Contact> favoriteContacts) {
        this.groups.clear();
        this.invitations.clear();
        this.contacts.clear();
        this.favoriteContacts.clear();
        // The lists are copied into the adapter's own lists, so later changes to the caller's
        // lists do not reach the adapter.
        if (groups != null) this.groups.addAll(groups);
        if (invitations != null) this.invitations.addAll(invitations);
        if (contacts != null) this.contacts.addAll(contacts);
        if (favoriteContacts != null) this.favoriteContacts.addAll(favoriteContacts);
        // The table is rebuilt before notifyDataSetChanged so the RecyclerView reads the new count
        // and types.
        rebuildViewTypes();
        notifyDataSetChanged();
    }

    public void setFilter(String filter) {
        // Only stores the filter and rebinds nothing, so rows use it from their next bind.
        groupDelegate.title = filter;
    }

    /**
     * Callback run when the recommend row is clicked; the constructor passes it to
     * GroupPickerRecommend.
     */
    public interface RecommendCallback extends VoidCallback {}
}
