/*
 * Builds one row of an event feed, inflating into itself a checkin, message, alert or request
 * layout in a right-hand variant for the account's own events or a left-hand one for other
 * members. Which variant is used depends on whether the publisher id equals the account id. The
 * host sets the position, account id, data store, callback and last-unread flag, then calls
 * setupEvent, which clears the row, fills it and attaches this package's click listeners. Those
 * listeners call the static bridge methods here, which forward to the EventActionListener or the
 * EventHost. Location text may arrive late through the LocationUtils callbacks, which update the
 * text view kept from the last bind. Message and checkin pictures come from a shared Base64 cache,
 * a stored setting or the image loader.
 */
package net.zalmevex.android.ui.event;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.activities.AlbumSliderActivity;
import net.zalmevex.android.activities.ProfileActivity;
import net.zalmevex.android.activities.SimpleMapActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.geo.LocationUtils;
import net.zalmevex.android.model.BaseModel;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.MessageModel;
import net.zalmevex.android.model.RequestModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.imagecache.ImageFormat;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.ui.widget.imageview.RegularImageStoreImageView;
import net.zalmevex.android.ui.widget.imageview.SelectableImageView;
import net.zalmevex.android.util.common.AppUtils;
import net.zalmevex.android.util.common.StaticMapUtils.StaticMapUrlBuilder;

/**
 * The only constructor takes a listener, so the view is built in code and never from XML; the lint
 * suppression covers that constructor shape.
 */
@SuppressLint("ViewConstructor")
public final class EventItemView extends LinearLayout implements LocationUtils.LocationListener {

    /**
     * Implemented by the list owner. isSelectionMode decides whether a tap toggles the row through
     * onPositionAction or opens a screen, and onEventAction receives long presses with the event,
     * the model pressed and the row position.
     */
    public interface EventActionListener {

        void onEventAction(EventModel event, BaseModel model, int index);

        boolean isSelectionMode();

        void onPositionAction(int position);
    }

    /**
     * 18dp in pixels, computed once from the system resources; it is the size given to the scaled
     * clock icon.
     */
    private static final int iconSize = (int) AppUtils.dpToPixels(Resources.getSystem(), 18.0F);

    /**
     * Left margin of an own message bubble that carries an image, pushing it toward the right
     * edge.
     */
    private static final int rightMessageMargin = (int) AppUtils.dpToPixels(Resources.getSystem(), 58.0F);

    /**
     * Passed to getContentWidth, which subtracts it once for own rows and twice for other members'
     * rows.
     */
    private static final int contentOffset = (int) AppUtils.dpToPixels(Resources.getSystem(), 40.0F);

    /**
     * Static, so all rows share it; it is keyed by image id and holds Base64 image data. LruCache
     * counts entries by default, so at most three images are kept, and the oldest is dropped when
     * a fourth is added.
     */
    private static final LruCache<String, String> base64ImageCache = new LruCache<>(3);

    /**
     * The clock shown beside the time of an own message while it uploads; it is loaded once and
     * then shared by every row.
     */
    private static Drawable accessTimeIcon;

    final EventActionListener listener;

    /**
     * Set on the event and its associated model before their fields are read in each setup method.
     */
    private DataStore dataStore;
    /**
     * Remembered here because containerView is replaced on every rebuild, and each setup method
     * copies this value onto the new container.
     */
    private boolean selected;

    /**
     * The text view that waits for a late title or address. It is reset to null on every rebuild
     * and set only when resolveFields returns false.
     */
    private TextView locationView;
    /**
     * The model the kept view waits for; the resolve callbacks compare against it by identity, not
     * by equality.
     */
    private LocationModel locationViewModel;

    /**
     * Starts the activities opened from this row and receives request taps; it must be set before
     * a tap that opens a screen.
     */
    EventAdapter.EventHost eventCallback;

    /**
     * The tappable bubble of the current layout, the only view that shows the selected state.
     */
    private View containerView;

    /**
     * Recomputed on every full bind; it selects right or left layouts, margins, content width and
     * whether name and avatar are shown.
     */
    private boolean isOwnEvent;
    private String accountId;
    private final int spacingMedium;
    private final int spacingSmall;
    /**
     * Read when a click happens rather than at bind time, so it is passed back in callbacks as it
     * stood at the last setPosition.
     */
    int position;

    private boolean isLastUnreadEvent;
    /**
     * Set once the new-messages banner has been shown; from then on every bind rebuilds the row.
     */
    private boolean newMessagesShown;
    private String lastEventId = "";
    /**
     * Compared with TextUtils.equals, which treats two nulls as equal, so an event with no upload
     * state still matches a previous null.
     */
    private String lastUploadingState;

    public EventItemView(Context context, EventActionListener listener) {
        super(context, null);

        // Spacing dimensions are read once here because the layout code uses them on every bind.
        this.listener = listener;
        spacingMedium = getResources().getDimensionPixelSize(R.dimen.spacing_medium);
        spacingSmall = getResources().getDimensionPixelSize(R.dimen.spacing_small);

        // Caching access time drawable
        if (accessTimeIcon == null) {
            // Created only while the static field is null, so the first row built pays the cost
            // and later rows reuse the same Drawable.
            accessTimeIcon = AppUtils.loadScaledTintedDrawable(R.drawable.device_access_time, iconSize, 255, -1, context);
        }
    }

    /**
     * Only stores the value; callbacks read it at click time, so updating it alone is enough when
     * the row moves.
     */
    public void setPosition(final int position) {
        this.position = position;
    }

    /**
     * Read at the end of setupEvent and in its skip check, so it must be set before the bind it
     * applies to.
     */
    public void setIsLastUnreadEvent(boolean isLastEvent) {
        this.isLastUnreadEvent = isLastEvent;
    }

    /**
     * Compared with the publisher id on each full bind; with a null account id only events whose
     * publisher id is also null count as own.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setDataStore(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    public void setEventCallback(EventAdapter.EventHost callback) {
        this.eventCallback = callback;
    }

    /**
     * Clears all children, lets one of four branches inflate a layout into this view and wire it,
     * then shows or hides the new-messages banner. An associated type matched by no branch
     * inflates nothing.
     */
    public void setupEvent(final EventModel event) {
        // A repeated bind of the same event id in the same upload state is skipped so the rebuild
        // is avoided. Once the new-messages banner is to be shown or has been shown, every bind
        // rebuilds, so the banner can be shown or hidden again. newMessagesShown is never reset in
        // this class.
        if (event.getId().equals(lastEventId) && !newMessagesShown && !isLastUnreadEvent
                && TextUtils.equals(event.getUploadingState(), lastUploadingState)) {
            return;
        }

        String activityType = event.getAssociatedModelType();

        // Recorded before building so the next bind can be compared with this one by the skip
        // check above.
        lastEventId = event.getId();
        lastUploadingState = event.getUploadingState();

        event.setStore(dataStore);
        removeAllViews();
        // Cleared so a late location callback cannot write into a view that removeAllViews just
        // detached; only checkin and alert branches set it again.
        locationView = null;
        isOwnEvent = TextUtils.equals(event.getPublisherId(), accountId);
        // Only the message branch uses this, to decide on the clock icon.
        final boolean isUploading = "uploading".equals(event.getUploadingState());

        if (TextUtils.equals(activityType, "checkin")) {
            setupCheckinEvent(event);
        } else if (TextUtils.equals(activityType, "message")) {
            Resources res = getResources();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            MessageModel message = (MessageModel) event.getAssociatedModel();
            message.setStore(dataStore);
            // Inflating with this view as root attaches the layout and returns the root, so v is
            // this row itself and findViewById on v or on this finds the same views.
            View v = inflater.inflate(isOwnEvent
                    ? R.layout.event_item_message_right
                    : R.layout.event_item_message_left, this);

            // Because v is this row, this clears the row's own padding.
            clearPadding(v);

            final ImageModel image = message.getImage();
            // An image object with an empty id counts as no image, so no stub is inflated for it.
            final boolean hasImage = image != null && !TextUtils.isEmpty(image.getId());
            final boolean hasMessageText = !TextUtils.isEmpty(message.getMessage());

            View imageView = null;
            if (hasImage) {
                // A ViewStub can be inflated only once; this works per bind because removeAllViews
                // above discards the previous layout and the new one carries a fresh stub.
                imageView = ((ViewStub) findViewById(R.id.event_image_stubview)).inflate();
            }

            TextView timeView = (TextView) findViewById(R.id.event_message_time);
            if (hasImage) {
                // With an image the time is shown in the image's overlay instead of below the
                // text.
                timeView.setVisibility(GONE);
            }

            TextView imageTimeView = null;
            if (imageView != null) {
                imageTimeView = imageView.findViewById(R.id.event_image_time);
            }

            // The clock goes on whichever time view is shown: the plain one for text-only
            // messages, the overlay one when an image exists.
            if (isOwnEvent && isUploading) {
                if (!hasImage) {
                    timeView.setCompoundDrawables(null, null, accessTimeIcon, null);
                }

                if (imageTimeView != null) {
                    imageTimeView.setCompoundDrawables(null, null, accessTimeIcon, null);
                }
            }

            TextView messageName = v.findViewById(R.id.event_message_name);

            UserModel publisher = null;

            // Names and avatars are shown only for other members; a null publisher is shown under
            // the deleted-member string.
            if (!isOwnEvent) {
                publisher = event.getPublisher();

                // no name if there is only the image
                if (hasImage && !hasMessageText) {
                    messageName.setVisibility(GONE);

                    TextView imageMessageName = v.findViewById(R.id.event_image_message_name);
                    String name = (publisher != null) ? publisher.getName() : res.getString(R.string.member_model_deleted);
                    imageMessageName.setText(name);
                } else if(hasMessageText) { // show name if there is a text, discard the other views
                    if (hasImage) {
                        // With both text and image the name goes above the text, so the name
                        // container inside the image overlay is hidden.
                        View nameTimeContainer = imageView.findViewById(R.id.event_image_name_container);
                        nameTimeContainer.setVisibility(GONE);
                    }

                    String name = (publisher != null) ? publisher.getName() : res.getString(R.string.member_model_deleted);
                    messageName.setText(name);
                }
            }

            if (hasMessageText) {
                TextView messageContent = v.findViewById(R.id.event_message_content);
                messageContent.setText(message.getMessage());
            } else {
                View messageContent = v.findViewById(R.id.event_message_content);
                messageContent.setVisibility(GONE);
            }

            // imageTimeView exists only when the image stub was inflated, so this picks the same
            // time view that may have received the clock.
            if (imageTimeView != null) {
                setDateText(imageTimeView, event.getDatetime());
            } else {
                TextView messageTime = v.findViewById(R.id.event_message_time);
                setDateText(messageTime, event.getDatetime());
            }

            containerView = v.findViewById(R.id.event_message_container);

            // set message item width if it is a message with image
            if (message.getImage() != null) {
                LayoutParams layoutParams = (LayoutParams) containerView.getLayoutParams();
                layoutParams.width = getContentWidth(contentOffset) -res.getDimensionPixelSize(R.dimen.spacing_intermediate);
                layoutParams.height = LayoutParams.WRAP_CONTENT;
                // Own bubbles start after the 58dp margin on the left; others start at medium
                // spacing, beside the avatar.
                int leftMargin = (isOwnEvent) ? rightMessageMargin : spacingMedium;
                layoutParams.setMargins(leftMargin, 0, spacingMedium, 0);
                containerView.setLayoutParams(layoutParams);
            }

            if (!isOwnEvent) {
                SelectableImageView avatarImage = v.findViewById(R.id.event_message_avatar);
                loadAvatar(publisher, avatarImage);
            }

            // A tap only toggles the row in selection mode; a long tap reports the message to the
            // listener.
            containerView.setOnClickListener(DetailsClickListener.create(this));
            containerView.setOnLongClickListener(MessageLongClickListener.create(this, event, message));

            // Restores the remembered selection onto the freshly inflated container.
            containerView.setSelected(selected);

            if (hasImage) {
                RegularImageStoreImageView eventImage = v.findViewById(R.id.event_message_image);
                eventImage.setImageView(new OverlayImageView(getContext()));

                // The last argument adds a small top margin above the image when text is shown
                // with it.
                loadImage(event, message.getImage(), res, contentOffset, eventImage, (ViewGroup) v.findViewById(R.id.event_image_container), hasMessageText);
            }
        } else if (TextUtils.equals(activityType, "alert")) {
            setupAlertEvent(event);
        } else if (TextUtils.equals(activityType, "request")) {
            setupRequestEvent(event);
        }

        // After removeAllViews the banner exists only if the new layout contains it directly;
        // otherwise it is inflated from the stub when needed.
        View view = findViewById(R.id.event_new_messages_layout);
        if (!isLastUnreadEvent) {
            if (view != null) {
                view.setVisibility(GONE);
            }
        } else {
            // Setting this disables the skip check in setupEvent for every later bind of this
            // view.
            newMessagesShown = true;
            if (view == null) {
                view = ((ViewStub) findViewById(R.id.event_item_stubview)).inflate();
            }
            TextView msgCountTV = view.findViewById(R.id.count_msg);
            // Only the fixed new-message string is set; no count is computed here.
            msgCountTV.setText(R.string.event_new_message);
        }
    }

    /**
     * super is not called; the state lives in the field and on the container, so it survives
     * rebuilds and reaches the next container.
     */
    @Override
    public void setSelected(boolean s) {
        selected = s;
        if (containerView != null) {
            containerView.setSelected(s);
        }
    }

    /**
     * Checkin row: tap opens the map when both coordinates exist, otherwise only toggles in
     * selection mode; long tap reports the event. It also fills the time, companions, annotation,
     * optional image and place text.
     */
    private void setupCheckinEvent(final EventModel event) {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        LocationModel location = (LocationModel) event.getAssociatedModel();
        location.setStore(dataStore);
        Resources res = getResources();

        View v = inflater.inflate(isOwnEvent ? R.layout.event_item_checkin_right : R.layout.event_item_checkin_left, this);
        clearPadding(v);

        View checkInView = v.findViewById(R.id.event_checkin_container);
        // Only null is checked here; unlike the alert row, NaN values still count as coordinates.
        boolean hasCoordinates = location.getLatitude() != null && location.getLongitude() != null;
        checkInView.setOnLongClickListener(EventLongClickListener.create(this, event));

        ImageModel image = location.getImage();
        final boolean hasImage = image != null && !TextUtils.isEmpty(image.getId());

        View imageView = null;
        if (hasImage) {
            imageView = ((ViewStub) findViewById(R.id.event_image_stubview)).inflate();
        }

        containerView = checkInView;
        containerView.setSelected(selected);

        // openMap reads the event back from this tag, so it must be set before the tap listener
        // can fire.
        checkInView.setTag(event);
        if (!hasCoordinates) {
            checkInView.setOnClickListener(ExpandClickListener.create(this));
        } else {
            checkInView.setOnClickListener(ActionClickListener.create(this));
        }

        UserModel publisher = event.getPublisher();
        if (!isOwnEvent) {
            TextView userTV = v.findViewById(R.id.event_checkin_name);
            String name = (publisher != null) ? publisher.getName() : res.getString(R.string.member_model_deleted);
            userTV.setText(name);
        }

        TextView checkInTV = v.findViewById(R.id.event_checkin_time);
        String time = DateUtils.formatDateTime(getContext(), event.getDatetime().getTime(), DateUtils.FORMAT_SHOW_TIME);
        String string = res.getString(R.string.profile_history_checkin_subtitle, time);
        checkInTV.setText(string);

        // set message item width if it is an checkin with image
        if (hasImage) {
            // Own checkins with an image get no left margin, others medium spacing; the width
            // follows the same formula as message images.
            int leftMargin = (isOwnEvent) ? 0 : spacingMedium;
            LayoutParams layoutParams = new LayoutParams(getContentWidth(contentOffset) -res.getDimensionPixelSize(R.dimen.spacing_intermediate), LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(leftMargin, 0, 0, 0);
            checkInView.setLayoutParams(layoutParams);
        }
        if (!isOwnEvent) {
            SelectableImageView avatarImage = v.findViewById(R.id.event_checkin_avatar);
            loadAvatar(publisher, avatarImage);
        }
        ArrayList<UserModel> company = location.getCompany();
        boolean hasCompany = company != null && company.size() > 0;
        // Names are wrapped in bold and joined, with the suffix string only before the last one.
        // For A, B, C this builds A, B suffix C; for two names, A suffix B; for one, just A.
        // Html.fromHtml renders the bold tags.
        if (hasCompany) {
            v.findViewById(R.id.event_checkin_company_container).setVisibility(VISIBLE);
            StringBuilder builder = new StringBuilder();
            final int size = company.size();
            for (int i = 0; i< size; i++) {
                UserModel user = company.get(i);
                builder.append(AppUtils.wrapInBold(user.getName()));

                // For size 3: i=0 appends a comma, i=1 equals size-2 and appends the suffix, i=2
                // is last and appends nothing.
                if (i < size -1 ) {
                    if (i == size -2) {
                        builder.append(" ").append(res.getString(R.string.event_checkin_company_suffix)).append(" ");
                    } else {
                        builder.append(", ");
                    }
                }
            }
            TextView companyTV = v.findViewById(R.id.event_checkin_company);
            companyTV.setText(Html.fromHtml(builder.toString()));
        } else {
            v.findViewById(R.id.event_checkin_company_container).setVisibility(GONE);
        }

        String annotation = location.getMessage();
        if (!TextUtils.isEmpty(annotation)) {
            TextView annotationTV = v.findViewById(R.id.event_checkin_annotation);
            annotationTV.setVisibility(VISIBLE);
            annotationTV.setText(annotation);
            // Margins are set only when there is no company line and the row is not own, the case
            // where nothing else spaces the annotation.
            if (!hasCompany && !isOwnEvent) {
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(spacingMedium, 0, spacingMedium, spacingSmall);
                annotationTV.setLayoutParams(layoutParams);
            }
        } else {
            v.findViewById(R.id.event_checkin_annotation).setVisibility(GONE);
        }

        if (hasImage) {
            final RegularImageStoreImageView eventImage = imageView.findViewById(R.id.event_checkin_image);
            eventImage.setImageView(new OverlayImageView(getContext()));

            // isOwnEvent is passed as the text flag, so only own checkins get the small top margin
            // above the image.
            loadImage(event, location.getImage(), res, contentOffset, eventImage, v.findViewById(R.id.event_image_container), isOwnEvent);

            if (isOwnEvent) {
                View uploadIndicator = v.findViewById(R.id.upload_state);
                uploadIndicator.setVisibility(GONE);
            }
        }

        TextView locationTV = (TextView) v.findViewById(R.id.event_checkin_location);
        // Three outcomes. True means the text is set now. False means the text is set now and the
        // view is also kept so onTitleResolved and onAddressResolved can update it later. Null
        // means the view is hidden when there are no coordinates.
        Boolean result = LocationUtils.getInstance()
                .resolveFields(FamilonetApplication.from(context), location, this, LocationUtils.LocationField.title, LocationUtils.LocationField.address);

        if (result != null) {
            if (!result) {
                locationView = locationTV;
                locationViewModel = location;
            }
            setLocationText(locationTV, location);
        } else {
            // This uses the model's own coordinate check; when it reports coordinates the view
            // stays visible with its layout text.
            if (!location.hasCoordinates()) {
                locationTV.setVisibility(GONE);
            }
        }
    }

    /**
     * Alert row: text from setAlarmText, a static map preview when coordinates exist, a tap to the
     * map only for non-NaN coordinates, and a long tap reporting the event.
     */
    private void setupAlertEvent(final EventModel event) {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        Resources res = getResources();
        LocationModel location = (LocationModel) event.getAssociatedModel();
        location.setStore(dataStore);

        View v = inflater.inflate(isOwnEvent ? R.layout.event_item_alert_right : R.layout.event_item_alert_left, this);
        clearPadding(v);

        UserModel publisher = event.getPublisher();
        if (!isOwnEvent) {
            TextView textView = v.findViewById(R.id.event_alert_name);
            String name = (publisher != null) ? publisher.getName() : res.getString(R.string.member_model_deleted);
            textView.setText(name);
        }

        TextView alarmTextView = v.findViewById(R.id.event_alert_content);
        Boolean result = LocationUtils.getInstance()
                .resolveFields(FamilonetApplication.from(context), location, this, LocationUtils.LocationField.title, LocationUtils.LocationField.addressMedium);

        // Unlike the checkin row, the alarm text is set below on every outcome, and the view is
        // kept only when resolution is still pending.
        if (result != null && !result) {
            locationView = alarmTextView;
            locationViewModel = location;
        }

        setAlarmText(alarmTextView, location);

        View alertView = v.findViewById(R.id.event_alert_container);
        // NaN is excluded here but not in the map check below, so a NaN coordinate gets the
        // generic text and no tap while a map is still requested.
        final boolean hasCoordinates = location.getLatitude() != null && !Double.isNaN(location.getLatitude())
                && location.getLongitude() != null && !Double.isNaN(location.getLongitude());
        if (hasCoordinates){
            alertView.setTag(event);
            alertView.setOnClickListener(ShareClickListener.create(this));
        } else {
            // Without coordinates, the text just written by setAlarmText is replaced with a
            // generic alarm sentence, own or other.
            alarmTextView.setText(res.getString(isOwnEvent ? R.string.event_alarm_text_own : R.string.event_alarm_text));
        }

        alertView.setOnLongClickListener(EventMenuLongClickListener.create(this, event));

        containerView = alertView;
        containerView.setSelected(selected);

        TextView alertTimeTV = v.findViewById(R.id.event_alert_time);
        setDateText(alertTimeTV, event.getDatetime());
        if (!isOwnEvent) {
            SelectableImageView imageView = v.findViewById(R.id.event_alert_avatar);
            loadAvatar(publisher, imageView);
        }

        RegularImageStoreImageView eventImage = v.findViewById(R.id.event_alert_image);

        // show a static map when coordinates are known
        if (location.getLongitude() != null && location.getLatitude() != null) {
            eventImage.setVisibility(VISIBLE);
            // The map uses the full content width, without the spacing_intermediate subtraction
            // applied to message and checkin images.
            int imageWidth = getContentWidth(contentOffset);
            int imageHeight = Math.round(res.getDimension(R.dimen.event_image_height));
            Point imageSize = new Point();

            StaticMapUrlBuilder mapUrlBuilder = new StaticMapUrlBuilder();

            Location mapLocation = new Location("");
            mapLocation.setLatitude(location.getLatitude());
            mapLocation.setLongitude(location.getLongitude());
            Integer accuracy = location.getAccuracy();
            // Accuracy is copied only when known; the Integer is unboxed into the float setter.
            if (accuracy != null) {
                mapLocation.setAccuracy(accuracy);
            }

            int sw = AppUtils.getScreenSize(context).x;

            String mapUrl = mapUrlBuilder.withCenter(mapLocation, sw)
                    .withZoom(17)
                    .withSize(imageWidth, imageHeight, imageSize, context)
                    .build(context);

            ImageUtil.getInstance(context)
                    .loadWithUrl(mapUrl)
                    .into(eventImage);
        } else {
            // no coordinates - hide the map image
            eventImage.setVisibility(GONE);
        }
    }

    /**
     * In selection mode only toggles the row. Otherwise the event comes from the tapped view's tag
     * and its id is sent under the checkin_model_id extra, for alert rows too.
     */
    private void openMap(View view) {
        if (listener.isSelectionMode()) {
            listener.onPositionAction(position);
        } else {
            EventModel tag = (EventModel) view.getTag();
            Intent intent = new Intent(view.getContext(), SimpleMapActivity.class);
            intent.putExtra("center_map", true);
            intent.putExtra("checkin_model_id", tag.getId());
            launchIntent(intent);
        }
    }

    // Bridges for the click listeners of this package. A plain tap on a row toggles it in
    // selection mode; a long tap hands the event and its model to the listener.

    static void onDetailsClick(EventItemView itemView) {
        // A details tap behaves as an expand tap: outside selection mode it does nothing.
        onExpandClick(itemView);
    }

    static void onExpandClick(EventItemView itemView) {
        if (itemView.listener.isSelectionMode()) {
            itemView.listener.onPositionAction(itemView.position);
        }
    }

    /**
     * Used only for other members' request rows; outside selection mode the host's
     * onRequestClicked handles it.
     */
    static void onMenuClick(EventItemView itemView) {
        if (itemView.listener.isSelectionMode()) {
            itemView.listener.onPositionAction(itemView.position);
        } else {
            itemView.eventCallback.onRequestClicked();
        }
    }

    static void onActionClick(EventItemView itemView, View view) {
        itemView.openMap(view);
    }

    static void onShareClick(EventItemView itemView, View view) {
        itemView.openMap(view);
    }

    /**
     * Avatar taps open the profile even in selection mode, since no selection check is made.
     */
    static void onTextClick(EventItemView itemView, String userId, View view) {
        Intent intent = new Intent(view.getContext(), ProfileActivity.class);
        intent.putExtra("USER_ID", userId);
        itemView.launchIntent(intent);
    }

    static void onImageClick(EventItemView itemView, ImageModel image, EventModel event) {
        if (itemView.listener.isSelectionMode()) {
            itemView.listener.onPositionAction(itemView.position);
        } else {
            AlbumSliderActivity.start(itemView.getContext(), image, event);
        }
    }

    /**
     * Returning true consumes the long press, so Android does not deliver a click after it.
     */
    static boolean onImageLongClick(EventItemView itemView, EventModel event, ImageModel image) {
        itemView.listener.onEventAction(event, image, itemView.position);
        return true;
    }

    static boolean onMessageLongClick(EventItemView itemView, EventModel event, MessageModel message) {
        itemView.listener.onEventAction(event, message, itemView.position);
        return true;
    }

    /**
     * The associated model (location, message or request) is what the listener receives as the
     * model.
     */
    static boolean onEventLongClick(EventItemView itemView, EventModel event) {
        itemView.listener.onEventAction(event, event.getAssociatedModel(), itemView.position);
        return true;
    }

    /**
     * Both aliases share onEventLongClick so each listener class can have its own entry point.
     */
    static boolean onEventMenuLongClick(EventItemView itemView, EventModel event) {
        return onEventLongClick(itemView, event);
    }

    static boolean onEventSelectLongClick(EventItemView itemView, EventModel event) {
        return onEventLongClick(itemView, event);
    }

    /**
     * A deleted publisher gets the default avatar and no click listener; an existing one without
     * an avatar id gets the default picture but stays tappable.
     */
    private void loadAvatar(UserModel publisher, ImageView imageView) {
        if (publisher != null) {
            final String userId = publisher.getId();
            imageView.setOnClickListener(TextClickListener.create(this, userId));

            if (TextUtils.isEmpty(publisher.getAvatarId())) {
                imageView.setImageResource(R.drawable.default_avatar_user);
            } else {
                ImageUtil.getInstance(getContext())
                        .loadWithId(publisher.getAvatarId())
                        .withDefault(R.drawable.default_avatar_user)
                        .transformToRounded()
                        .into(imageView);
            }
        } else { // publisher was null - it was deleted
            imageView.setImageResource(R.drawable.default_avatar_user);
        }
    }

    /**
     * Height comes from the model's height/width ratio, clamped to 0.4..1. With width 816:
     * 1200x800 gives 0.667 and height 544; 3000x1000 gives 0.333, raised to 0.4, height 326;
     * 800x1600 gives 2, capped to 1, height 816.
     */
    private void loadImage(final EventModel event, final ImageModel model, Resources res, int offset, final RegularImageStoreImageView imageView, final ViewGroup container, boolean hasText) {
        if (model != null && !TextUtils.isEmpty(model.getId())) {
            String imageId = model.getId();
            float aspectRatio = (float) model.getHeight() / (float) model.getWidth();
            int width = getContentWidth(offset) - res.getDimensionPixelSize(R.dimen.spacing_intermediate);
            int height;
            if (aspectRatio > 1) {
                height = Math.round((width) * (1.0f));
            } else if (aspectRatio < 0.4f) {
                height = Math.round((width) * (0.4f));
            } else {
                height = Math.round((width) * (aspectRatio));
            }

            // uploading images use ImageFormat.FULL, others ImageFormat.DISPLAY_HALF
            final ImageFormat placeholderFormat = (model.isUploading()) ? ImageFormat.FULL : ImageFormat.DISPLAY_HALF;

            imageView.setVisibility(VISIBLE);

            // Listeners are attached before any decode, so even a placeholder image opens the
            // slider and reports long presses.
            imageView.setOnClickListener(ImageClickListener.create(this, model, event));
            imageView.setOnLongClickListener(ImageLongClickListener.create(this, event, model));

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            if (hasText) {
                layoutParams.setMargins(0, spacingSmall, 0, 0);
            }
            imageView.setLayoutParams(layoutParams);

            // For an uploading image the Base64 data comes from a stored setting and is also
            // cached, so a later bind after the upload finishes can decode it without loading.
            if (model.isUploading()) {
                String encodedString = DataStore.from(getContext())
                        .loadSetting("image_data:" + model.getId());
                if (TextUtils.isEmpty(encodedString)) {
                    showPlaceholder(imageView, container, width);
                } else {
                    base64ImageCache.put(model.getId(), encodedString);

                    byte[] bytes = Base64.decode(encodedString, Base64.DEFAULT);

                    Bitmap bimage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                    if (bimage != null) {
                        imageView.setImageBitmap(bimage);
                    } else {
                        showPlaceholder(imageView, container, width);
                    }
                }
            } else {
                // A non-uploading image is first looked up in the shared cache; only a miss goes
                // to the image loader.
                String encodedString = base64ImageCache.get(imageId);
                if (encodedString != null) {
                    byte[] bytes = Base64.decode(encodedString, Base64.DEFAULT);

                    Bitmap bimage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                    if (bimage != null) {
                        imageView.setImageBitmap(bimage);
                    } else {
                        showPlaceholder(imageView, container, width);
                    }
                } else {
                    // The loader callback holds this imageView and container, so its result is
                    // applied to whatever the view shows when it completes.
                    ImageUtil.getInstance(getContext())
                            .loadWithId(model.getId())
                            .size(placeholderFormat)
                            .withDefault(R.drawable.default_avatar_group)
                            .into(new ImageUtil.ImageLoadListener() {
                                @Override
                                public void onResourceReady(Drawable drawable,
                                        com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                                    imageView.setImageDrawable(drawable);
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    showPlaceholder(imageView, container, width);
                                }
                            });
                }
            }

        } else {
            imageView.setVisibility(GONE);
        }
    }

    /**
     * Shows the placeholder as a width-by-width square and, where the overlay containers exist in
     * this layout, removes their backgrounds and turns name, time and upload icon black.
     */
    private static void showPlaceholder(RegularImageStoreImageView imageView, ViewGroup container, int width) {
        imageView.setImageResource(R.drawable.image_placeholder);
        View nameTimeContainer = container.findViewById(R.id.event_image_name_container);
        if (nameTimeContainer != null) {
            nameTimeContainer.setBackgroundDrawable(null);
            TextView nameTV = nameTimeContainer.findViewById(R.id.event_image_message_name);
            nameTV.setTextColor(Color.BLACK);
        }
        View timeContainer = container.findViewById(R.id.event_image_time_container);
        if (timeContainer != null) {
            timeContainer.setBackgroundDrawable(null);
            TextView timeTV = timeContainer.findViewById(R.id.event_image_time);
            if (timeTV != null) {
                timeTV.setTextColor(Color.BLACK);
            }
            final ImageView imageState = timeContainer.findViewById(R.id.upload_image_state);
            if (imageState != null) {
                imageState.setColorFilter(Color.BLACK);
            }
        }
        imageView.setLayoutParams(new FrameLayout.LayoutParams(width, width));
    }

    /**
     * Only the time of day is shown, never the date, in the application's light typeface.
     */
    private void setDateText(TextView textView, Date date) {
        textView.setTypeface(FamilonetApplication.getLightTypeface());
        String time = DateUtils.formatDateTime(getContext(), date.getTime(), DateUtils.FORMAT_SHOW_TIME);
        textView.setText(time);
    }

    private void clearPadding(View v) {
        v.setPadding(0, 0, 0, 0);
    }

    /**
     * Width left for content. With screen 1080px, offset 120 and medium spacing 48: own rows give
     * 1080-120-144=816; other rows give 1080-240-192=648.
     */
    private int getContentWidth(int contentOffset) {
        int screenWidth = AppUtils.getScreenSize(getContext()).x;
        int offset = contentOffset;
        if (!isOwnEvent) {
            offset = contentOffset * 2;
        }
        int screenPadding = spacingMedium;
        if (isOwnEvent) {
            screenPadding = screenPadding * 3;
        } else {
            screenPadding = screenPadding * 4;
        }
        return Math.round(screenWidth - offset - screenPadding);
    }

    /**
     * Delegates to the host, so eventCallback must be set before any tap that opens a screen.
     */
    private void launchIntent(Intent intent) {
        eventCallback.startIntent(intent);
    }

    /**
     * Title wins over address; when both are empty the text is left as the layout or a previous
     * call set it.
     */
    private static void setLocationText(TextView locationText, LocationModel location) {
        if (!TextUtils.isEmpty(location.getTitle())) {
            locationText.setText(location.getTitle());
        } else if (!TextUtils.isEmpty(location.getAddress())) {
            locationText.setText(location.getAddress());
        }
    }

    /**
     * Request row: own requests get only a long tap, others also a tap to the host's request
     * handler; the text names the recipient or the deleted-member string.
     */
    private void setupRequestEvent(final EventModel event) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        int layoutId = (isOwnEvent) ?
                R.layout.event_item_request_right
                : R.layout.event_item_request_left;

        View v = inflater.inflate(layoutId, this);

        // set listeners
        View requestContainer = v.findViewById(R.id.event_request_container);
        requestContainer.setOnLongClickListener(EventSelectLongClickListener.create(this, event));

        containerView = requestContainer;
        containerView.setSelected(selected);

        clearPadding(v);

        UserModel publisher = event.getPublisher();
        if (!isOwnEvent) {
            containerView.setOnClickListener(MenuClickListener.create(this));

            TextView userTV = v.findViewById(R.id.event_request_name);
            String name = (publisher != null) ? publisher.getName() : getResources().getString(R.string.member_model_deleted);
            userTV.setText(name);
        }

        RequestModel request = (RequestModel) event.getAssociatedModel();

        TextView requestText = (TextView) v.findViewById(R.id.event_request_text);
        UserModel user = request.getRecipient();
        final String userName = (user != null) ? user.getName() : getResources().getString(R.string.member_model_deleted);
        String requestStr = getResources().getString(R.string.event_request_text, userName);
        requestText.setText(requestStr);

        TextView requestTimeTV = v.findViewById(R.id.event_request_time);
        setDateText(requestTimeTV, event.getDatetime());

        if (!isOwnEvent) {
            SelectableImageView imageView = v.findViewById(R.id.event_request_avatar);
            loadAvatar(publisher, imageView);
        }
    }

    @Override
    public void onTitleResolved(LocationModel location) {
        // Identity with the kept model ignores results for an earlier event after a rebind; the
        // view is made visible in case it was hidden.
        if (locationView != null && location == locationViewModel) {
            locationView.setVisibility(VISIBLE);
            if ("checkin".equals(location.getType())) {
                setLocationText(locationView, location);
            } else if ("alert".equals(location.getType())) {
                setAlarmText(locationView, location);
            }
        }
    }

    @Override
    public void onAddressResolved(LocationModel model) {
        if (locationView != null && model == locationViewModel) {
            locationView.setVisibility(VISIBLE);
            String arrivalAddress;
            // Checkin addresses use LocationUtils.getLocationText here, not setLocationText, so
            // the text may differ from that of the first bind.
            if ("checkin".equals(model.getType())) {
                arrivalAddress = LocationUtils.getLocationText(getContext(), model);
                locationView.setText(arrivalAddress);
            } else if ("alert".equals(model.getType())) {
                setAlarmText(locationView, model);
            }

        }
    }

    /**
     * Fills the alarm sentence with the first available of: zone title, location title, medium
     * address, or the geocoding-in-progress string. With no zone, an empty title and a medium
     * address, the address is inserted.
     */
    private void setAlarmText(TextView alertTextView, LocationModel location) {
        String geocodeProgressString = getResources().getString(R.string.geocoding_progress);
        ZoneModel zoneModel = location.getZone();
        String zoneTitle;
        if (zoneModel != null) {
            zoneTitle = zoneModel.getTitle();
        } else {
            zoneTitle = location.getTitle();
            if (TextUtils.isEmpty(zoneTitle)) {
                zoneTitle = (!TextUtils.isEmpty(location.getAddressMedium())) ? location.getAddressMedium() : geocodeProgressString;
            }
        }

        String s = String.format(
                getResources().getString(isOwnEvent ? R.string.event_location_alarm_own : R.string.event_location_alarm), zoneTitle);

        alertTextView.setText(s);
    }
}
