/*
 * Adapts one user's event history for the active group into list rows. reload() reads the matching
 * event count and the first 50 events from DataStore, and buildRows() turns the events into day
 * groups, month headers and dividers. Each list position maps onto these rows after up to two
 * fixed top rows: the consistency warning, then the alert card. After the rows comes either a
 * show-more row or an empty-history text. The show-more row loads the next page at offset
 * eventCount and rebuilds every row, while selectedPositions keeps selection by list position.
 */
package net.zalmevex.android.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.zalmevex.android.activities.SimpleMapActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.model.ZoneactionModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.ui.ConsistencyWarningBox;
import net.zalmevex.android.util.common.AppUtils;
import net.zalmevex.android.util.common.LanguageUtils;
import net.zalmevex.android.util.common.LocationStore;

public final class ProfileHistoryAdapter extends BaseAdapter {
  /**
   * Both the total count and every page request use this same type filter, so totalEventCount and
   * paging through events agree.
   */
  static final int[] historyEventTypes =
      { EventModel.Type.CIRCLE_JOINED.id, EventModel.Type.INVITATION_CREATED.id, EventModel.Type.USER_UPDATED.id,
        EventModel.Type.CHECKIN_CREATED.id, EventModel.Type.ALERT_CREATED.id, EventModel.Type.ZONEACTION_CREATED.id };
  
  /**
   * Holds list positions, not events; buildRows does not change it, and getView marks an event
   * view as selected when its position is in here.
   */
  public final List<Integer> selectedPositions;
      
  /**
   * Set from events.size(), which still counts the event hidden as the alert, so it works as the
   * offset for the next page. getCount also compares it with totalEventCount to decide whether the
   * show-more row appears.
   */
  public int eventCount; // Number of entries so far (requested)
  @SuppressWarnings("WeakerAccess")
  public int totalEventCount;
  @SuppressWarnings("WeakerAccess")
  public List<EventModel> events;
  final String groupId;
  final UserModel user;
  final boolean ownProfile;
  
  final Context context;
  final Host host;
  private final EventView.EventViewCallback eventActionCallback;
  /**
   * stickyHeaderOffset is half the sticky header height plus medium spacing. sideWidth is one
   * seventh of the screen width and pads the empty text on both sides. todayOfYear and currentYear
   * are taken once, so "today" means the day the adapter was built.
   */
  private final int
      spacing, stickyHeaderOffset, sideWidth, todayOfYear, currentYear;
  final private ConsistencyWarningBox consistencyBox;
  public final DataStore dataStore;
  @SuppressWarnings("WeakerAccess")
  LocationModel alertLocation;
  private String lastAlertId;
  /**
   * Each view is built on first request and reused afterwards, so padding chosen from its first
   * position stays fixed.
   */
  private View topView, alertView, emptyView, appendView;

  private List<Row> rows;
  
  @Override
  public final Object getItem(int position) {
    return getEntry(position);
  }

  public ProfileHistoryAdapter(Host host, UserModel user, ConsistencyWarningBox consistencyBox, boolean ownProfile,
      EventView.EventViewCallback eventActionCallback) {

    final Calendar calendar = Calendar.getInstance();
    todayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
    currentYear = calendar.get(Calendar.YEAR);

    this.ownProfile = ownProfile;
    this.consistencyBox = consistencyBox;
    this.host = host;
    this.eventActionCallback = eventActionCallback;

    context = host.getContext();
    spacing = context.getResources().getDimensionPixelOffset(R.dimen.spacing_medium);
    stickyHeaderOffset = context.getResources().getDimensionPixelOffset(R.dimen.profile_sticky_header_height) / 2 + spacing;
    sideWidth = context.getResources().getDisplayMetrics().widthPixels / 7;

    dataStore = DataStore.from(context);
    groupId = dataStore.getActiveGroupId();

    this.user = user;
    reload();
    // Sized from the count that reload has just set.
    selectedPositions = new ArrayList<>(eventCount);
  }

  public final void reload() {
    if (user.getAlert()) {
      // Only read for users with an alert; otherwise lastAlertId keeps its earlier value.
      lastAlertId = dataStore.loadSetting("key_last_alert_id_" + groupId);
    }
    totalEventCount = dataStore.getTotalEventCount(historyEventTypes, false, null, false, user.getId(), false);
    events = dataStore
        .getEventList(0, 50, null, historyEventTypes, false, null, false, user.getId(), false,
            dataStore.getActiveGroupId());

    buildRows();

    // An empty list lets updateEventCount and the show-more addAll work on it.
    if (events == null) {
      events = new ArrayList<>();
    }

    updateEventCount();

    notifyDataSetChanged();
  }

  @SuppressWarnings("WeakerAccess")
  public final void buildRows() {
    rows = new ArrayList<>();
    Row currentRow = null;
    Calendar previous = null;
    Calendar current;
    for (EventModel event : this.events) {
      try {
        // The alert event is left out of the rows. Exceptions, such as an event with no model or a
        // model that is not a LocationModel, are swallowed, so such an event is shown instead.
        // Skipped events do not update previous.
        if (!TextUtils.isEmpty(lastAlertId) && event.getAssociatedModel().getId().equals(lastAlertId)) {
          final LocationModel locationModel = (LocationModel) event.getAssociatedModel();
          if ("alert".equals(locationModel.getType())) {
            alertLocation = locationModel;
          }
          continue;
        }
      } catch (Exception ignored) {}
      current = toCalendar(event);
      // Stays null when the event was merged into the current group
      EventGroup newGroup;
      if (previous != null && !(previous.get(Calendar.YEAR) != current.get(Calendar.YEAR) || previous.get(
          Calendar.DAY_OF_YEAR) != current.get(Calendar.DAY_OF_YEAR))) {
        if (currentRow instanceof EventGroup && !((EventGroup) currentRow).events.isEmpty()) {
          if (canGroup(event, ((EventGroup) currentRow).events)) {
            ((EventGroup) currentRow).events.add(event);
            newGroup = null;
          } else {
            newGroup = new EventGroup();
            newGroup.events.add(event);
          }
        } else {
          newGroup = new EventGroup();
          newGroup.events.add(event);
        }
      } else if (previous != null && (previous.get(Calendar.YEAR) != current.get(Calendar.YEAR) || previous.get(
          Calendar.MONTH) != current.get(Calendar.MONTH))) {
        DateHeader dateHeader = new DateHeader();
        // Month name in the default locale, a space, then the year.
        dateHeader.label = current.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + current.get(Calendar.YEAR);
        rows.add(dateHeader);
        newGroup = new EventGroup();
        fillDate(newGroup, event);
        newGroup.events.add(event);
      } else {
        if (previous != null) {
          rows.add(new Divider());
        }
        newGroup = new EventGroup();
        fillDate(newGroup, event);
        newGroup.events.add(event);
      }
      if (newGroup != null) {
        rows.add(newGroup);
        currentRow = newGroup;
      }
      previous = current;
    }
  }
  
  /**
   * Returns true only if the new event and every event already in the group are zoneactions for
   * the same zone id; an empty list returns true. A "zoneaction" type is taken to mean a
   * ZoneactionModel.
   */
  private static boolean canGroup(EventModel afterEvent, List<EventModel> events) {
    final String afterEventType = afterEvent.getAssociatedModelType();
    for (EventModel event : events) {
      final String type = event.getAssociatedModelType();
      if (!TextUtils.equals(afterEventType, "zoneaction") || !TextUtils.equals(type, "zoneaction")) {
        return false;
      }
      final ZoneactionModel newZoneactionModel = (ZoneactionModel) afterEvent.getAssociatedModel();
      final ZoneactionModel zoneactionModel = (ZoneactionModel) event.getAssociatedModel();
      if (!TextUtils.equals(newZoneactionModel.getZoneId(), zoneactionModel.getZoneId())) {
        return false;
      }
    }
    return true;
  }

  private void fillDate(EventGroup eventGroup, EventModel event) {
    Calendar date = toCalendar(event);
    eventGroup.dayOfMonth = date.get(Calendar.DAY_OF_MONTH);
    // Today's label needs both day of year and year to match; otherwise the short weekday name is
    // used.
    if (date.get(Calendar.DAY_OF_YEAR) == todayOfYear && date.get(Calendar.YEAR) == currentYear) {
      eventGroup.dayName = context.getString(R.string.time_today);
    } else {
      eventGroup.dayName = date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
    }
  }
  
  private static Calendar toCalendar(EventModel event) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(event.getDatetime());
    return calendar;
  }

  @SuppressWarnings("WeakerAccess")
  final void updateEventCount() {
    eventCount = events.size();
  }

  @Override
  public final int getCount() {
    final int rowCount = rows != null ? rows.size() : 0;
    final int totalCount = rowCount
                           + (eventCount < totalEventCount ? 1 : 0)            // Append view
                           + (consistencyBox != null && consistencyBox.hasAlerts ? 1 : 0) // Consistency view
                           + (user.getAlert() ? 1 : 0) // Alert view
                           + (rows != null && rows.isEmpty() ? 1 : 0); // Empty view
    return totalCount;
  }

  /**
   * Removes the top rows from the position. With both top rows, position 2 is rows[0], and
   * positions 0 and 1 return null, as do the show-more and empty positions.
   */
  public final Row getEntry(int position) {
    int n = position;
    n -= consistencyBox != null && consistencyBox.hasAlerts ? 1 : 0;
    n -= user.getAlert() ? 1 : 0;
    if (n >= 0 && n < rows.size()) {
      return rows.get(n);
    } else {
      return null;
    }
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    final boolean hasIndicator = consistencyBox != null && consistencyBox.hasAlerts;

    // The warning box takes a 50dp left margin on its first child and is wrapped for padding once,
    // then cached.
    if (position == 0 && hasIndicator) { // Consistency warning
      if (topView == null) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins((int)AppUtils.dpToPixels(context.getResources(), 50), context.getResources()
            .getDimensionPixelSize(R.dimen.spacing_small), context.getResources()
                                    .getDimensionPixelSize(R.dimen.spacing_small), 0);
        consistencyBox.getChildAt(0).setLayoutParams(layoutParams);
        topView = hasTopPadding(position) ? wrapWithPadding(consistencyBox, stickyHeaderOffset, spacing) : consistencyBox;
      }
      
      return topView;
    } else if (user.getAlert() && ((position == 0 && !hasIndicator) || (position == 1 && hasIndicator))) { // Alert
      return getAlertView(position, parent);
    }

    // The empty text follows the top rows: position 0 with neither row, 1 with exactly one (the
    // XOR), and 2 with both.
    if (rows.isEmpty() && (position == 0 && !hasIndicator && !user.getAlert() || position == 1 && user.getAlert() ^ hasIndicator || position == 2)) { // Empty history
      return getEmptyView(position);
    } else if (position - (hasIndicator ? 1 : 0) - (user.getAlert() ? 1 : 0) == rows.size() && eventCount < totalEventCount) { // Show more
      return getAppendView(position, parent);
    } else { // No other positions. Check for event rows
      Row row = getEntry(position);
      if (row instanceof EventGroup) {
        final EventGroup eventGroup = (EventGroup)row;
        // A new EventView is built on every call; convertView is not reused.
        EventView eventView = new EventView(context);
        eventView.setEventActionModeCallback(eventActionCallback);
        eventView.setActivityStarter(host);
        eventView.setupEvent(eventGroup);

        View returning;
        // On another user's profile, the first position gets room for the sticky header; on one's
        // own profile it gets half spacing.
        if (hasTopPadding(position)) {
          returning = wrapWithPadding(eventView, stickyHeaderOffset, 0);
        } else if (ownProfile && position == 0) {
          returning = wrapWithPadding(eventView, spacing / 2, 0);
        } else {
          returning = eventView;
        }
        eventView.setPosition(position);
        eventView.setSelected(selectedPositions.contains(position));
        return returning;
      } else if (row instanceof DateHeader) {
        DateHeader dateHeader = (DateHeader) row;
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View view = layoutInflater.inflate(R.layout.history_event_header, parent, false);

        ((TextView)view.findViewById(R.id.date)).setText(dateHeader.label);

        return hasTopPadding(position) ? wrapWithPadding(view, stickyHeaderOffset, 0) : view;
      } else if (row instanceof Divider) {
        return LayoutInflater.from(context).inflate(R.layout.history_divider, parent, false);
      }
    }
    
    // Reached when a position matches no case, e.g. an empty history with two top rows at a
    // position past 2.
    return null;
  }

  /**
   * Builds the alert card once. The time shows as HH:mm; the address line prefers the zone title,
   * then the address, then the location title, and is hidden when none exists. Without an alert
   * location, both lines are hidden.
   */
  private View getAlertView(int position, ViewGroup parent) {
    if (alertView == null) {
      final LayoutInflater layoutInflater = LayoutInflater.from(context);
      if (hasTopPadding(position)) {
        alertView = wrapWithPadding(layoutInflater.inflate(R.layout.history_event_alert, parent, false), stickyHeaderOffset, 0);
      } else {
        alertView = layoutInflater.inflate(R.layout.history_event_alert, parent, false);
      }
      if (alertLocation != null) {
        ((TextView) alertView.findViewById(R.id.event_alert_time)).setText(
            new SimpleDateFormat("HH:mm", Locale.getDefault()).format(alertLocation.getMeasuredOrDate()));
        final TextView addressTextView = (TextView) alertView.findViewById(R.id.event_alert_address);
        final ZoneModel zone = alertLocation.getZone();
        if (zone != null) {
          addressTextView.setText(zone.getTitle());
        } else {
          final String address = alertLocation.getAddress();
          if (!TextUtils.isEmpty(address)) {
            addressTextView.setText(address);
          } else if (!TextUtils.isEmpty(alertLocation.getTitle())) {
            addressTextView.setText(alertLocation.getTitle());
          } else {
            addressTextView.setVisibility(View.GONE);
          }
        }
      } else {
        alertView.findViewById(R.id.event_alert_time).setVisibility(View.GONE);
        alertView.findViewById(R.id.event_alert_address).setVisibility(View.GONE);
      }
      alertView.findViewById(R.id.history_event_click_target).setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          final Intent intent = new Intent(context, SimpleMapActivity.class);
          // Own profile: the map is asked to request and centre on the device location. Another
          // user: coordinates come from the alert location, else from that user's latest stored
          // location, and the map centres on and shows the user.
          if (ownProfile) {
            intent.putExtra("request_location", true);
            intent.putExtra("center_map_on_my_location", true);
          } else {
            if (alertLocation != null && alertLocation.getLongitude() != null && alertLocation.getLatitude() != null) {
              intent.putExtra("longitude", alertLocation.getLongitude().doubleValue());
              intent.putExtra("latitude", alertLocation.getLatitude().doubleValue());
            } else {
              LocationModel foundLocation = LocationStore.loadLatestLocation(dataStore, user);
              if (foundLocation != null && foundLocation.getLongitude() != null && foundLocation.getLatitude() != null) {
                intent.putExtra("longitude", foundLocation.getLongitude().doubleValue());
                intent.putExtra("latitude", foundLocation.getLatitude().doubleValue());
              }
            }
            intent.putExtra("center_map", true);
            intent.putExtra("show_user_on_start", user.getId());
            // Only users in "anytime" tracking mode are also sent as requested on start.
            if ("anytime".equals(user.getTrackingMode(groupId))) {
              intent.putExtra("requested_user_on_start", user.getId());
            }
          }
          host.startActivity2(intent);
        }
      });
      alertView.findViewById(R.id.date_container).setVisibility(View.GONE);
    }
    return alertView;
  }

  private View getEmptyView(int position) {
    if (emptyView == null) {
      final TextView textView = new TextView(context);
      // The possessive form of the name goes into the text for other users' profiles.
      final String usersName = LanguageUtils.makePossessive(user.getName());
      if (ownProfile) {
        textView.setText(R.string.profile_history_empty_text_own);
      } else {
        textView.setText(context.getString(R.string.profile_history_empty_text, usersName));
      }
      textView.setTextColor(ContextCompat.getColor(context, R.color.zalmevex_blue_4_base));
      textView.setPadding(sideWidth, hasTopPadding(position) ? stickyHeaderOffset : context.getResources()
          .getDimensionPixelSize(R.dimen.spacing_medium), sideWidth, 0);
      textView.setGravity(Gravity.CENTER);
      textView.setTypeface(null, Typeface.ITALIC);
      textView.setTextSize(18F);
      emptyView = textView;
    }
    return emptyView;
  }

  private View getAppendView(int position, ViewGroup parent) {
    if (appendView == null) {
      appendView = LayoutInflater.from(context).inflate(R.layout.history_append_view, parent, false);
      appendView.findViewById(R.id.event_append_messages).setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          // Fetches the next 50 events from offset eventCount with the same filters, then rebuilds
          // all rows from the whole list. For example, with 50 loaded and a total of 120, the
          // offset moves 50 to 100, then 100 to 120, and the show-more row disappears.
          final ArrayList<EventModel> moreEvents = dataStore
              .getEventList(eventCount, 50, null, historyEventTypes, false, null, false, user.getId(),
                  false, groupId);
          events.addAll(moreEvents);
          buildRows();
          updateEventCount();
          notifyDataSetChanged();
        }
      });
    }
    return appendView;
  }

  /**
   * Replaces the view's own padding with the given top and bottom values, then wraps it in a new
   * FrameLayout.
   */
  private View wrapWithPadding(View view, int topSpacing, int bottomSpacing) {
    view.setPadding(0, topSpacing, 0, bottomSpacing);
    FrameLayout frameLayout = new FrameLayout(context);
    frameLayout.addView(view);
    return frameLayout;
  }

  private boolean hasTopPadding(int position) {
    // Only the first position of another user's profile leaves room for the sticky header.
    return !ownProfile && position == 0;
  }

  public final int getSelectedCount() {
    return selectedPositions.size();
  }

  public final void toggleSelection(int position) {
    if (selectedPositions.contains(position)) {
      // The cast to Integer makes this remove(Object), which removes the value and not the element
      // at that index.
      selectedPositions.remove((Integer)position);
    } else {
      selectedPositions.add(position);
    }
    notifyDataSetChanged();
  }

  public abstract class Row {}
  
  /**
   * dayOfMonth and dayName are set only for groups that start a day; later groups on the same day
   * keep 0 and null.
   */
  public final class EventGroup extends Row {
    public int dayOfMonth;
    public String dayName;
    public final List<EventModel> events = new ArrayList<>();
  }
  
  public final class DateHeader extends Row {
    public String label;
  }

  public final class Divider extends Row {
  }
  
  /**
   * Supplies the context and starts activities; the alert click uses startActivity2, and every
   * EventView gets the host as its activity starter.
   */
  public interface Host {
    Context getContext();
    void startActivity2(Intent intent);
    void startActivityForResult2(Intent intent);
  }
}
