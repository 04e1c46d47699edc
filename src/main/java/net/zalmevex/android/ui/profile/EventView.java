/*
 * Renders one grouped history entry by inflating a layout chosen from the first event's associated
 * model type into this LinearLayout: checkin, alert, zoneaction, or a plain text fallback. Each
 * setup method wires the same tap rules: in selection mode taps and long presses go to the
 * EventViewCallback with the stored position, while outside it checkin, alert and zone taps open
 * SimpleMapActivity through the Host. Selection state and position live in fields so they survive
 * re-binding. When LocationUtils cannot supply a location text at once, the text view is kept and
 * later filled from the LocationListener callbacks.
 */
package net.zalmevex.android.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.activities.SimpleMapActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.geo.LocationUtils;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.model.ZoneactionModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.ui.event.OverlayImageView;
import net.zalmevex.android.ui.profile.ProfileHistoryAdapter.Host;
import net.zalmevex.android.ui.profile.ProfileHistoryAdapter.EventGroup;
import net.zalmevex.android.ui.widget.imageview.RegularImageStoreImageView;
import net.zalmevex.android.util.common.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import net.zalmevex.android.logging.Logger;

/**
 * This class is responsible for showing single events in a clear way.
 * Each Event has its own "setupXyzEvent()" method. Add such a method here for new types.
 */
public final class EventView extends LinearLayout implements LocationUtils.LocationListener {
    /**
     * Group currently shown; setupEvent compares against it so binding the same group again skips
     * re-inflating.
     */
    private EventGroup event;
    /**
     * Set in setupEvent before any setup method runs, and handed to each location model through
     * setStore.
     */
    private DataStore store;
    /**
     * Cached in setupEvent; the setup and text helpers read it, so they must not run before
     * setupEvent.
     */
    private Resources resources;
    /**
     * Set only when resolveFields returns false; the LocationListener callbacks write into it only
     * while it is non-null.
     */
    private TextView locationTextView;
    /**
     * Tap area of the currently inflated layout; setSelected forwards the selection state to it.
     */
    private View clickTarget;
    /**
     * Kept so that a click target inflated by a later setupEvent starts with the current selection
     * state.
     */
    private boolean selected;
    /**
     * Package-private so ImageClickListener and ImageLongClickListener can forward image taps;
     * every listener calls it without a null check, so it must be set before the user can tap.
     */
    EventViewCallback eventActionCallback;
    /**
     * Starts the map screen for checkin, alert and zone taps made outside selection mode.
     */
    private Host activityStarter;
    /**
     * Read when a tap happens, not captured at bind time, so the callback always gets the value
     * from the latest setPosition call.
     */
    int position;

    public EventView(final Context context) {
        super(context);
    }

    public final void setEventActionModeCallback(EventViewCallback cb) {
        eventActionCallback = cb;
    }

    public final void setActivityStarter(Host activityStarter) {
        this.activityStarter = activityStarter;
    }

    /**
     * Receives taps and long presses by position; isSelectionMode decides whether a tap selects
     * the item or opens its detail screen.
     */
    public interface EventViewCallback {
        void onItemClick(int position);
        boolean isSelectionMode();
        void onItemLongClick(int position);
    }

    /**
     * Inflates and fills a view that represents the given event
     */
    public final void setupEvent(EventGroup event) {
        // On the first bind this.event is null, so equals(null) is false and setup proceeds; after
        // that an equal group returns early and keeps the current children.
        if (event.equals(this.event)) {
            return;
        }
        // Assigned before the type dispatch because every setup method reads resources or store.
        resources = getResources();
        store = DataStore.from(getContext());

        // The whole group is rendered by its first event's type, so the event list must not be
        // empty.
        final String type = event.events.get(0).getAssociatedModelType();

        this.event = event;
        // Each setup method inflates with this view as the parent, which attaches the new layout,
        // so old children are removed first or layouts would stack.
        this.removeAllViews();

        // Add a method call here when adding new type layouts via inflater
        if (TextUtils.equals(type, "checkin")) {
            setupCheckinEvent(event);
        } else if (TextUtils.equals(type, "alert")) {
            setupAlertEvent(event);
        } else if (TextUtils.equals(type, "zoneaction")) {
            setupZoneActionEvent(event);
        } else {
            setupPlainEvent(event);
        }
    }

    // CHECK-IN
    private void setupCheckinEvent(final EventGroup eventGroup) {
        final Context context = getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        // A checkin group's first associated model is cast to LocationModel and given the store
        // before any of its fields are read below.
        final LocationModel locationModel = (LocationModel) eventGroup.events.get(0).getAssociatedModel();
        locationModel.setStore(store);

        View view = inflater.inflate(R.layout.history_event_checkin, this);

        final View clickTarget = view.findViewById(R.id.history_event_click_target);
        // Without both coordinates there is nothing to center the map on, so no tap listener is
        // attached; the long press below is still wired.
        boolean invalidCoordinates = locationModel.getLatitude() == null || locationModel.getLongitude() == null;
        if (!invalidCoordinates) {
            clickTarget.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // In selection mode a tap toggles selection instead of opening the map.
                    if (eventActionCallback.isSelectionMode()) {
                        eventActionCallback.onItemClick(position);
                    } else {
                        Intent checkinIntent = new Intent(view1.getContext(), SimpleMapActivity.class);
                        checkinIntent.putExtra("center_map", true);
                        // The map screen receives the first event's id under the checkin_model_id
                        // key.
                        checkinIntent.putExtra("checkin_model_id", eventGroup.events.get(0).getId());
                        activityStarter.startActivity2(checkinIntent);
                    }
                }
            });
        }
        clickTarget.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                eventActionCallback.onItemLongClick(position);
                return true;
            }
        });
        // Stored so later setSelected calls reach this target; the saved flag is applied now
        // because the target was just inflated.
        this.clickTarget = clickTarget;
        clickTarget.setSelected(selected);

        ((TextView) view.findViewById(R.id.event_checkin_subtitle)).setText(resources.getString(R.string.profile_history_checkin_subtitle, formatTime(eventGroup.events.get(0).getDatetime())));

        // A null or empty message hides the annotation row instead of leaving a blank line.
        final String message = locationModel.getMessage();
        if (!TextUtils.isEmpty(message)) {
            ((TextView) view.findViewById(R.id.event_checkin_annotation)).setText(message);
        } else {
            view.findViewById(R.id.event_checkin_annotation).setVisibility(View.GONE);
        }

        // prepare image view to determine its measurements
        RegularImageStoreImageView checkinImage = (RegularImageStoreImageView) view.findViewById(R.id.history_event_checkin_image);
        checkinImage.setImageView(new OverlayImageView(context));

        EventModel checkinEvent = eventGroup.events.get(0);

        ImageModel eventImage = locationModel.getImage();
        // A missing image, or one without an id, hides the image view and skips the sizing below.
        if (eventImage == null || TextUtils.isEmpty(eventImage.getId())) {
            checkinImage.setVisibility(View.GONE);
        } else {
            // first, determine its optimal width and height and layout params
            float aspectRatio = (float) eventImage.getHeight().intValue() / eventImage.getWidth().intValue();
            Point screenSize = AppUtils.getScreenSize(getContext());
            float eventPadding = AppUtils.dpToPixels(getResources(), EVENT_PADDING);
            int layoutPadding = Math.round(resources.getDimensionPixelSize(R.dimen.spacing_small));
            // Usable width is the screen width minus 50 dp, the event padding on both sides and
            // the small spacing; for example, 1080 px with deductions totalling 260 px leaves 820
            // px.
            int maxImageWidth = Math.round(screenSize.x - AppUtils.dpToPixels(resources, 50) - eventPadding * 2 - layoutPadding);
            // keep the image height between 0.4 and 1 times its width
            aspectRatio = aspectRatio > 1 ? 1 : aspectRatio < 0.4f ? 0.4f : aspectRatio;
            // With a ratio of 0.5 and a width of 820 px, the box is 820 by 410 px.
            int maxImageHeight = Math.round(aspectRatio * maxImageWidth);
            checkinImage.setVisibility(View.VISIBLE);
            // Image taps and long presses follow the same selection-mode rules as the row, through
            // the two listener classes.
            checkinImage.setOnClickListener(ImageClickListener.create(this, eventImage, checkinEvent));
            checkinImage.setOnLongClickListener(ImageLongClickListener.create(this));
            // Loads the image by its id at half-screen size, with the default user avatar drawable
            // given as the default.
            ImageUtil.getInstance(getContext())
                    .loadWithId(eventImage.getId())
                    .halfScreen()
                    .withDefault(R.drawable.default_avatar_user)
                    .into(checkinImage);
            // Fixes the view to the computed box and adds a medium top margin that separates it
            // from the text above.
            LinearLayout.LayoutParams checkinImagePaddingParams = new LinearLayout.LayoutParams(maxImageWidth, maxImageHeight);
            int checkinImagePadding = (int) resources.getDimension(R.dimen.spacing_medium);
            checkinImagePaddingParams.setMargins(0, checkinImagePadding, 0, 0);
            checkinImage.setLayoutParams(checkinImagePaddingParams);
        }


        final TextView locationTextView = (TextView) view.findViewById(R.id.event_checkin_title);
        // resolveFields returns a three-state Boolean and receives this view as the listener for
        // the title and address fields.
        final Boolean addressOrTitleAdded = LocationUtils.getInstance().resolveFields(
                FamilonetApplication.from(context),
                locationModel,
                this,
                LocationUtils.LocationField.title,
                LocationUtils.LocationField.address);

        // Non-null sets the title now from whatever the model holds, and false also keeps the view
        // so the callbacks can overwrite it later; null hides the title only when the model has no
        // coordinates, and otherwise leaves the inflated text.
        if (addressOrTitleAdded != null) {
            if (!addressOrTitleAdded) {
                this.locationTextView = locationTextView;
            }
            setLocationTitle(locationTextView, locationModel);
        } else if (!locationModel.hasCoordinates()) {
            locationTextView.setVisibility(View.GONE);
        }

        final ArrayList<UserModel> company = locationModel.getCompany();

        // Joins the names after a prefix, using commas and putting the suffix string before the
        // last name: for three names, i=0 adds a comma, i=1 equals l-2 and adds the suffix, i=2
        // adds nothing; a single name gets no separator.
        if (company != null && company.size() > 0) {
            final StringBuilder names = new StringBuilder();
            names.append(resources.getString(R.string.profile_history_checkin_company_prefix));
            for (int i = 0, l = company.size(); i < l; ++i) {
                names.append(AppUtils.wrapInBold(company.get(i).getName()));

                if (i < l - 1) {
                    if (i == l - 2) {
                        names.append(" ").append(resources.getString(R.string.event_checkin_company_suffix)).append(" ");
                    } else {
                        names.append(", ");
                    }
                }
            }

            final TextView companyView = (TextView) view.findViewById(R.id.event_checkin_company);
            // The text is parsed with Html.fromHtml so any markup added by wrapInBold is shown as
            // styling.
            companyView.setText(Html.fromHtml(names.toString()));
        } else {
            view.findViewById(R.id.event_checkin_company).setVisibility(View.GONE);
        }

        ImageView iconView = ((ImageView) view.findViewById(R.id.event_icon));
        // Tints the icon black at half opacity.
        iconView.setColorFilter(Color.BLACK);
        iconView.setAlpha(.5f);

        bindDate(view.findViewById(R.id.date_container), eventGroup);
    }

    // ALERT
    private void setupAlertEvent(final EventGroup eventGroup) {
        final Context context = getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final LocationModel locationModel = (LocationModel) eventGroup.events.get(0).getAssociatedModel();
        locationModel.setStore(store);

        View view = inflater.inflate(R.layout.history_event_alert, this);

        final View clickTarget = view.findViewById(R.id.history_event_click_target);
        // Unlike a checkin, the tap listener is attached without a coordinate check.
        clickTarget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view1) {
                if (eventActionCallback.isSelectionMode()) {
                    eventActionCallback.onItemClick(position);
                } else {
                    Intent alertIntent = new Intent(view1.getContext(), SimpleMapActivity.class);
                    alertIntent.putExtra("center_map", true);
                    // Uses the same checkin_model_id extra as checkins, carrying the first event's
                    // id.
                    alertIntent.putExtra("checkin_model_id", eventGroup.events.get(0).getId());
                    activityStarter.startActivity2(alertIntent);
                }
            }
        });
        clickTarget.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                eventActionCallback.onItemLongClick(position);
                return true;
            }
        });
        this.clickTarget = clickTarget;
        this.clickTarget.setSelected(selected);

        final TextView address = (TextView) view.findViewById(R.id.event_alert_address);
        final Boolean addressOrTitleAdded = LocationUtils.getInstance().resolveFields(
                FamilonetApplication.from(context),
                locationModel,
                this,
                LocationUtils.LocationField.title,
                LocationUtils.LocationField.address);
        // Only a false result keeps the view for later callbacks; the label is set now in every
        // case and may show the progress placeholder.
        if (addressOrTitleAdded != null && !addressOrTitleAdded) {
            this.locationTextView = address;
        }
        setLocationLabel(address, locationModel);

        ((TextView) view.findViewById(R.id.event_alert_time)).setText(getResources().getString(R.string.profile_history_alert_sent, formatTime(eventGroup.events.get(0).getDatetime())));

        bindDate(view.findViewById(R.id.date_container), eventGroup);
    }

    /**
     * Padding in dp; it is converted to pixels and subtracted on both sides when sizing the
     * checkin image.
     */
    private static final int EVENT_PADDING = 20;

    // ZONEACTION
    private void setupZoneActionEvent(final EventGroup eventGroup) {
        final Context context = getContext();

        View view = LayoutInflater.from(context).inflate(R.layout.history_event_zoneaction, this);

        LinearLayout zoneActionContainer = (LinearLayout) view.findViewById(R.id.event_zoneaction_container);
        // The first element sets the title, icon and first line, and the rest become secondary
        // lines, so the group must not be empty.
        Iterator<EventModel> events = eventGroup.events.iterator();
        EventModel event = events.next();

        final TextView titleTextView = (TextView) view.findViewById(R.id.event_zoneaction_title);
        final ZoneactionModel zoneactionModel = (ZoneactionModel) event.getAssociatedModel();
        // The title falls back from the linked zone's title to the action's own title, and then to
        // the deleted-zone string.
        final String zoneTitle = zoneactionModel.getZone() != null
                ? zoneactionModel.getZone().getTitle()
                : !TextUtils.isEmpty(zoneactionModel.getTitle())
                ? zoneactionModel.getTitle()
                : resources.getString(R.string.deleted_zone);

        titleTextView.setText(zoneTitle);

        // The first action uses the body colour; later actions are added below it in the caption
        // colour.
        addTextView(
                zoneActionContainer,
                zoneActionText((ZoneactionModel) event.getAssociatedModel()),
                ContextCompat.getColor(context, R.color.txt_body_black));

        ImageView eventIcon = ((ImageView) view.findViewById(R.id.event_icon));
        final ZoneactionModel zoneaction = (ZoneactionModel) event.getAssociatedModel();
        final ZoneactionModel.Dir type = zoneaction.getDir();

        final String modelType = "zoneaction";
        if ("checkin".equals(modelType)) {
            eventIcon.setImageResource(R.drawable.icn_checkin_transparent);
        } else if ("zoneaction".equals(modelType)) {
            // The icon follows the first action's direction: the enter icon for IN, the exit icon
            // for OUT.
            switch (type) {
                case IN:
                    eventIcon.setImageResource(R.drawable.icn_zone_enter_transparent);
                    break;
                case OUT:
                    eventIcon.setImageResource(R.drawable.icn_zone_exit_transparent);
                    break;
            }
        } else {
            eventIcon.setVisibility(View.GONE);
        }

        // Each remaining action in the group adds one line, in iteration order.
        while (events.hasNext()) {
            event = events.next();
            addTextView(
                    zoneActionContainer,
                    zoneActionText((ZoneactionModel) event.getAssociatedModel()),
                    ContextCompat.getColor(context, R.color.txt_caption_black));
        }

        final View clickTarget = view.findViewById(R.id.history_event_click_target);
        clickTarget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (eventActionCallback.isSelectionMode()) {
                    eventActionCallback.onItemClick(position);
                } else {
                    Intent zoneIntent = new Intent(context, SimpleMapActivity.class);
                    // With a zone, the map opens on it by zone id; otherwise the first action's
                    // own coordinates are passed.
                    if (zoneaction.getZone() != null) {
                        zoneIntent.putExtra("show_zone_on_start", zoneaction.getZoneId());
                    } else {
                        zoneIntent.putExtra("longitude", zoneaction.getLongitude().doubleValue());
                        zoneIntent.putExtra("latitude", zoneaction.getLatitude().doubleValue());
                    }
                    activityStarter.startActivity2(zoneIntent);
                }
            }
        });
        clickTarget.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                eventActionCallback.onItemLongClick(position);
                return true;
            }
        });
        this.clickTarget = clickTarget;
        this.clickTarget.setSelected(selected);

        bindDate(view.findViewById(R.id.date_container), eventGroup);
    }

    /**
     * Appends a line whose size is 12 sp, because setTextSize uses sp by default, in the given
     * colour at the end of the group.
     */
    private TextView addTextView(ViewGroup group, String message, int color) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(12f);
        textView.setTextColor(color);
        textView.setText(message);
        group.addView(textView);
        return textView;
    }

    /**
     * IN gives the enter text and any other direction gives the exit text, both with the time from
     * getMeasuredOrDate.
     */
    private String zoneActionText(ZoneactionModel zoneAction) {
        return zoneAction.getDir() == ZoneactionModel.Dir.IN
                ? resources.getString(R.string.profile_history_zoneaction_enter, formatTime(zoneAction.getMeasuredOrDate()))
                : resources.getString(R.string.profile_history_zoneaction_exit, formatTime(zoneAction.getMeasuredOrDate()));
    }

    // PLAIN
    private void setupPlainEvent(final EventGroup eventGroup) {
        // Fallback for every other type: a sentence from describeEvent plus the first event's
        // time.
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.history_event_plain, this);

        ((TextView) view.findViewById(R.id.event_plain_text))
                .setText(describeEvent(eventGroup.events.get(0)));
        ((TextView) view.findViewById(R.id.event_plain_time))
                .setText(formatTime(eventGroup.events.get(0).getDatetime()));

        bindDate(view.findViewById(R.id.date_container), eventGroup);

        View clickTarget = view.findViewById(R.id.click_target);
        // This layout uses the click_target id; outside selection mode a tap does nothing.
        clickTarget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view1) {
                if (eventActionCallback.isSelectionMode()) {
                    eventActionCallback.onItemClick(position);
                }
            }
        });
        clickTarget.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view1) {
                eventActionCallback.onItemLongClick(position);
                return true;
            }
        });
        this.clickTarget = clickTarget;
        this.clickTarget.setSelected(selected);
    }

    /**
     * Shows only the time of day; the day itself is shown in the date column filled by bindDate.
     */
    private String formatTime(Date date) {
        return DateUtils.formatDateTime(getContext(),
                date.getTime(),
                DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * A dayOfMonth of 0 with no day name hides the date column with INVISIBLE rather than GONE, so
     * it keeps its space in the layout.
     */
    private static void bindDate(View dateView, EventGroup eventGroup) {
        if (eventGroup.dayOfMonth == 0 && TextUtils.isEmpty(eventGroup.dayName)) {
            dateView.setVisibility(View.INVISIBLE);
            return;
        }
        TextView dayOfMonthTextView = (TextView) dateView.findViewById(R.id.txt_day_of_month);
        TextView dayOfWeekTextView = (TextView) dateView.findViewById(R.id.txt_day_of_week);

        dayOfMonthTextView.setText(String.valueOf(eventGroup.dayOfMonth));
        dayOfWeekTextView.setText(eventGroup.dayName);
    }

    /**
     * Marks the view as selected.
     */
    @Override
    public final void setSelected(boolean selected) {
        // Does not call super, so only the click target shows the selection; the flag is also
        // stored so a target inflated later by setupEvent receives it.
        this.selected = selected;
        // Null until the first setupEvent has inflated a layout.
        if (clickTarget != null) {
            clickTarget.setSelected(selected);
        }
    }

    /**
     * Sets the position of this view in the profile
     */
    public final void setPosition(int position) {
        this.position = position;
    }

    /**
     * The title is preferred over the address; if both are empty the view keeps its current text.
     */
    private static void setLocationTitle(final TextView titleView, final LocationModel locationModel) {
        if (!TextUtils.isEmpty(locationModel.getTitle())) {
            titleView.setText(locationModel.getTitle());
        } else if (!TextUtils.isEmpty(locationModel.getAddress())) {
            titleView.setText(locationModel.getAddress());
        }
    }

    /**
     * Order is zone title, address, title, and then the geocoding progress string as a placeholder
     * until a callback replaces it.
     */
    private static void setLocationLabel(final TextView addressView, final LocationModel locationModel) {
        final ZoneModel zm = locationModel.getZone();

        if (zm != null) {
            addressView.setText(zm.getTitle());
        } else {
            final String address = locationModel.getAddress();

            if (!TextUtils.isEmpty(address)) {
                addressView.setText(address);
            } else if (!TextUtils.isEmpty(locationModel.getTitle())) {
                addressView.setText(locationModel.getTitle());
            } else {
                addressView.setText(R.string.geocoding_progress);
            }
        }
    }

    @Override
    public final void onTitleResolved(LocationModel locationModel) {
        // Only a view kept after a false resolveFields result is updated; checkins use the
        // title-first rule and alerts the zone-first rule.
        if (locationTextView != null) {
            if ("checkin".equals(locationModel.getType())) {
                setLocationTitle(locationTextView, locationModel);
            } else if ("alert".equals(locationModel.getType())) {
                setLocationLabel(locationTextView, locationModel);
            }
        }
    }

    @Override
    public final void onAddressResolved(LocationModel locationModel) {
        if (locationTextView != null) {
            // Both types take their combined text from LocationUtils.getLocationText.
            if ("checkin".equals(locationModel.getType()) || "alert".equals(locationModel.getType())) {
                locationTextView.setText(LocationUtils.getLocationText(getContext(),
                        locationModel));
            }
        }
    }

    /**
     * Builds a one-sentence description of a single event for the plain layout; any type not
     * listed in the switch returns an empty string.
     */
    private String describeEvent(EventModel event) {
        Context context = getContext();
        String publisherName = event.getPublisher() != null ?
                event.getPublisher().getName() :
                null;

        UserModel targetUser =
                event.getAssociatedModel() instanceof UserModel ?
                        (UserModel) event.getAssociatedModel() :
                        null;
        LocationModel targetSpot =
                event.getAssociatedModel() instanceof LocationModel ?
                        (LocationModel) event.getAssociatedModel() :
                        null;
        // The name falls back from the publisher to the associated user, then to the location's
        // name, and then to the deleted-member string.
        if (TextUtils.isEmpty(publisherName)) {
            if (targetUser != null) {
                publisherName = targetUser.getName();
            } else if (targetSpot != null) {
                publisherName = targetSpot.getName();
            } else {
                publisherName = context.getString(R.string.member_model_deleted);
            }
        }

        String eventDescription = "";

        switch (event.getType()) {
            case CIRCLE_JOINED:
                eventDescription = context.getString(R.string.message_event_type_circle_joined);
                break;
            case INVITATION_CREATED:
                InvitationModel invitation = (InvitationModel) event.getAssociatedModel();
                eventDescription = context.getString(R.string.message_event_type_invitation_created,
                        invitation.getName());
                break;
            case USER_UPDATED:
                if (targetUser != null) {
                    // Keys are checked in the order tracking, avatar, on, and the first one
                    // present wins, so changes holding both avatar and on:true give the avatar
                    // text.
                    JSONObject changes = event.getChanges();
                    if (changes != null) {
                        if (changes.has("tracking")) {
                            // The mode text comes from the user's current tracking mode in the
                            // event's circle, not from the change payload.
                            int modeDescRsId = UserModel.TrackingMode
                                    .fromString(targetUser.getTrackingMode(event.getCircleId())).getString();
                            eventDescription = context.getString(R.string.message_event_type_user_updated_location_mode,
                                    context.getString(modeDescRsId));
                        } else if (changes.has("avatar")) {
                            eventDescription = context.getString(R.string.message_event_type_user_updated_avatar);
                        } else if (changes.has("on")) {
                            try {
                                if (changes.getBoolean("on")) {
                                    eventDescription = context.getString(R.string.message_event_type_user_updated_on_true, publisherName);
                                } else {
                                    eventDescription = context.getString(R.string.message_event_type_user_updated_on_false, publisherName);
                                }
                            } catch (JSONException e) {
                                // A value of on that is not a boolean is logged and shown with the
                                // off text.
                                Logger.error(e, e.getMessage());
                                eventDescription = context.getString(R.string.message_event_type_user_updated_on_false, publisherName);
                            }
                        }
                    }
                }
                // An update not matched above, including one with no user or no changes, gets the
                // generic text.
                if (TextUtils.isEmpty(eventDescription)) {
                    eventDescription = context.getString(R.string.message_event_type_user_updated);
                }
                break;
            case CHECKIN_CREATED:
                LocationModel checkinLocation = (LocationModel) event.getAssociatedModel();

                // Four variants depend on whether the title and the message are empty; the
                // annotation-title form passes the message before the title.
                if (TextUtils.isEmpty(checkinLocation.getTitle())) {
                    if (TextUtils.isEmpty(checkinLocation.getMessage())) {
                        eventDescription = context.getString(R.string.message_event_type_checkin_created, publisherName);
                    } else {
                        eventDescription = context.getString(R.string.message_event_type_checkin_created_annotation,
                                publisherName, checkinLocation.getMessage());
                    }
                } else {
                    if (TextUtils.isEmpty(checkinLocation.getMessage())) {
                        eventDescription = context.getString(R.string.message_event_type_checkin_created_title,
                                publisherName, checkinLocation.getTitle());
                    } else {
                        eventDescription = context.getString(
                                R.string.message_event_type_checkin_created_annotation_title,
                                publisherName, checkinLocation.getMessage(), checkinLocation.getTitle());
                    }
                }

                break;
            case ALERT_CREATED:
                LocationModel alertLocation = (LocationModel) event.getAssociatedModel();

                // The alert text includes the title only when one is set.
                if (TextUtils.isEmpty(alertLocation.getTitle())) {
                    eventDescription = context.getString(R.string.message_event_type_alert_created, publisherName);
                } else {
                    eventDescription = context.getString(R.string.message_event_type_alert_created_title,
                            publisherName, alertLocation.getTitle());
                }
                break;
            case ZONEACTION_CREATED:
                ZoneactionModel zoneAction = (ZoneactionModel) event.getAssociatedModel();
                switch (zoneAction.getDir()) {
                    case IN:
                        eventDescription = context.getString(
                                R.string.event_grouppicker_enterplace, zoneAction.getTitle());
                        break;
                    case OUT:
                        eventDescription = context.getString(
                                R.string.event_grouppicker_leaveplace, zoneAction.getTitle());
                        break;
                    // A direction other than IN or OUT throws instead of returning text.
                    default:
                        throw new IllegalArgumentException("unexpected Zone Action direction: " + zoneAction.getDir());
                }
                break;
        }

        return eventDescription;
    }

}
