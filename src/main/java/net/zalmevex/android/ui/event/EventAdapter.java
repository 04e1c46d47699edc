package net.zalmevex.android.ui.event;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.NotificationDataHelper;

/**
 * Backs an event list shown in reverse. displayItems index 0 is drawn at the bottom. A load-more
 * row sits on top while loadedEventCount < totalEventCount, and a blank spacer row always comes
 * last.
 */
public final class EventAdapter extends BaseAdapter {
    /**
     * The types loaded from the data store, and the only types that the loop in buildDisplayItems
     * can pick as the unread event.
     */
    public static final String[] eventTypes = new String[]{"message", "alert", "checkin", "request"};
    public final List<EventModel> events;
    public final List<Row> displayItems;
    private final List<String> eventTypeList;
    private final int todayDayOfYear;
    private final int yesterdayDayOfYear;
    private final Context context;
    private final EventHost eventCallback;
    public String unreadEventId;
    public int loadedEventCount;
    public int totalEventCount;
    public int pageSize;
    int previousItemCount;
    public boolean forceReload;
    private String accountId;
    private final EventItemView.EventActionListener itemListener;
    public final DataStore dataStore;
    private String lastReadEventId;

    private View footerView;

    private final AtomicBoolean loading;
    private final int footerHeight;
    final ItemLongClickListener listCallback;
    public final List<Integer> selectedPositions;

    public EventAdapter(final ItemLongClickListener listCallback, final EventHost eventCallback,
                        EventItemView.EventActionListener eventActionListener) {
        events = new ArrayList<>();
        displayItems = new ArrayList<>();
        pageSize = 50;
        eventTypeList = Arrays.asList(eventTypes);
        // Today and yesterday are fixed when the adapter is built, so the Today and Yesterday
        // labels keep referring to that day.
        todayDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        Calendar yesterdayCalendar = Calendar.getInstance();
        // Subtracting 24 hours lets Calendar handle the year change: on 1 January, yesterday's
        // DAY_OF_YEAR is 365 or 366, not 0.
        yesterdayCalendar.setTimeInMillis(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
        yesterdayDayOfYear = yesterdayCalendar.get(Calendar.DAY_OF_YEAR);

        // eventCallback and its context are dereferenced before any field is set, so neither may
        // be null.
        Resources resources = eventCallback.getContext().getResources();
        footerHeight = resources.getDimensionPixelOffset(R.dimen.write_message_bar_offset);

        this.eventCallback = eventCallback;
        this.listCallback = listCallback;
        context = eventCallback.getContext();
        itemListener = eventActionListener;
        dataStore = DataStore.from(context);
        loading = new AtomicBoolean(false);

        // Without a current user no load starts, and the lists stay empty until reload is called.
        if (dataStore.getCurrentUser() != null) {
            reload(true, false, false);
        }

        selectedPositions = new ArrayList<>(loadedEventCount);
    }

    /**
     * Starts one background load. Calls made while a load is in flight are dropped, not queued.
     * The flags arrive in LoadEventsTask as forceReload, includeOlder and newestOnly.
     */
    public void reload(final boolean forceReload, final boolean forceIfEmpty,
                       final boolean noInsertWhenForce) {
        if (loading.compareAndSet(false, true)) {
            new LoadEventsTask(forceReload, forceIfEmpty, noInsertWhenForce).execute();
        }
    }

    /**
     * Builds one event row per event, each with its day label, plus a separator row (null event)
     * after the last event of each day in list order. Days A, A, B give A, A, sep A, B, sep B, so
     * when shown reversed each separator heads its day. Days are compared by DAY_OF_YEAR alone.
     * unreadEventId is updated but never cleared here.
     */
    public List<Row> buildDisplayItems(final List<EventModel> eventList) {
        final List<Row> items = new ArrayList<>();
        String targetId = null;

        for (int i = 0; i < eventList.size(); i++) {
            final Row row = new Row();

            if (i > 0) {
                // If the date has changed, apply separators
                final Calendar currentEventDate = Calendar.getInstance();
                currentEventDate.setTime(eventList.get(i).getDatetime());
                final Calendar lastEventDate = Calendar.getInstance();
                lastEventDate.setTime(eventList.get(i - 1).getDatetime());

                if (currentEventDate.get(Calendar.DAY_OF_YEAR) != lastEventDate.get(Calendar.DAY_OF_YEAR)) {
                    // This separator closes the previous event's day, so it takes that date, not
                    // the current one.
                    row.dayLabel = formatDayLabel(lastEventDate);
                    if (todayDayOfYear == lastEventDate.get(Calendar.DAY_OF_YEAR)) {
                        row.isToday = true;
                    }
                    items.add(row);

                    final Row row2 = new Row();
                    row2.event = eventList.get(i);
                    row2.dayLabel = formatDayLabel(currentEventDate);
                    if (todayDayOfYear == currentEventDate.get(Calendar.DAY_OF_YEAR)) {
                        row2.isToday = true;
                    }
                    items.add(row2);

                    // Insert a separator at the very end
                    if (eventList.size() - 1 == i) {
                        final Row row3 = new Row();
                        row3.dayLabel = formatDayLabel(currentEventDate);
                        if (todayDayOfYear == currentEventDate.get(Calendar.DAY_OF_YEAR)) {
                            row3.isToday = true;
                        }
                        items.add(row3);
                    }
                } else {
                    // No date change, or no need to apply separators yet
                    row.event = eventList.get(i);
                    row.dayLabel = formatDayLabel(currentEventDate);
                    if (todayDayOfYear == currentEventDate.get(Calendar.DAY_OF_YEAR)) {
                        row.isToday = true;
                    }

                    if (eventList.size() - 1 == i) {
                        items.add(row);

                        Row row2 = new Row();
                        if (todayDayOfYear == currentEventDate.get(Calendar.DAY_OF_YEAR)) {
                            row2.isToday = true;
                        }
                        row2.dayLabel = formatDayLabel(currentEventDate);
                        items.add(row2);
                    } else {
                        items.add(row);
                    }
                }
            } else {
                // First event; a separator follows only if it is the only one
                row.event = eventList.get(i);
                final Calendar currentEventDate = Calendar.getInstance();
                currentEventDate.setTime(row.event.getDatetime());
                row.dayLabel = formatDayLabel(currentEventDate);
                if (todayDayOfYear == currentEventDate.get(Calendar.DAY_OF_YEAR)) {
                    row.isToday = true;
                }

                if (eventList.size() == 1) {
                    items.add(row);

                    Row row2 = new Row();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(eventList.get(i).getDatetime());
                    row2.dayLabel = formatDayLabel(calendar);
                    if (todayDayOfYear == calendar.get(Calendar.DAY_OF_YEAR)) {
                        row2.isToday = true;
                    }
                    items.add(row2);
                } else {
                    items.add(row);
                }
            }

            // Keep track of the last read and first unread events
            final EventModel event = eventList.get(i);
            // unreadEventId becomes the last candidate seen before the last-read event, or null if
            // there is none. The last-read event is checked before it can become a candidate
            // itself.
            if (TextUtils.equals(lastReadEventId, event.getId())) {
                unreadEventId = targetId;
            }
            // Candidates are events from other publishers whose type is in eventTypes.
            if (!TextUtils.equals(event.getPublisherId(), accountId)) {
                if (eventTypeList.contains(event.getAssociatedModelType())) {
                    targetId = event.getId();
                }
            }
        }

        // If no read event is known and the last event wasn't posted by the current user,
        // it becomes the unread event
        if (!eventList.isEmpty() && TextUtils.isEmpty(lastReadEventId) && TextUtils.isEmpty(unreadEventId)) {
            // This fallback does not check the event type.
            if (!TextUtils.equals(eventList.get(eventList.size() - 1).getPublisherId(), accountId)) {
                unreadEventId = eventList.get(eventList.size() - 1).getId();
            }
        }

        return items;
    }

    /**
     * Gives Today or Yesterday when the day of year matches the values fixed at construction.
     * Otherwise it gives "<day>. <month name> <year>", with the month in the default locale.
     */
    private String formatDayLabel(final Calendar calendar) {
        String dayLabel;
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

        if (dayOfYear == todayDayOfYear) {
            dayLabel = context.getString(R.string.time_today);
        } else if (dayOfYear == yesterdayDayOfYear) {
            dayLabel = context.getString(R.string.time_yesterday);
        } else {
            dayLabel = calendar.get(Calendar.DAY_OF_MONTH) + ". " +
                    calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) +
                    " " +
                    calendar.get(Calendar.YEAR);
        }

        return dayLabel;
    }

    /**
     * Positions are adapter positions, load-more row included, not displayItems indexes.
     * LoadMoreClickListener shifts them when rows are added.
     */
    public void toggleSelection(final int position) {
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(Integer.valueOf(position));
        } else {
            selectedPositions.add(position);
        }

        notifyDataSetChanged();
    }

    public int getSelectionCount() {
        return selectedPositions.size();
    }

    final void updateLoadedCount() {
        loadedEventCount = events.size();
    }

    @Override
    public int getCount() {
        // Counts the spacer, one row per display item, and the load-more row while events remain:
        // 5 items with more to load give 7.
        return 1 + (displayItems != null ? displayItems.size() : 0) + (loadedEventCount < totalEventCount ? 1 : 0);
    }

    @Override
    public Object getItem(final int i) {
        return getDisplayItem(i);
    }

    public Row getDisplayItem(final int i) {
        final Row item;
        // Maps positions to displayItems in reverse. With 5 items and more to load, position 1
        // gives index 4 and position 5 gives index 0. With nothing more, position 0 gives index 4.
        // Positions outside that range return null.
        final int index = displayItems.size() - i - (loadedEventCount < totalEventCount ? 0 : 1);

        if (index < 0 || index >= displayItems.size()) {
            item = null;
            notifyDataSetChanged();
        } else {
            item = displayItems.get(index);
        }

        return item;
    }

    @Override
    public long getItemId(final int i) {
        return i;
    }

    @Override
    public View getView(final int position, final View reuseView, final ViewGroup parent) {
        final View view;

        // Position 0 is the load-more row only while events remain. Its view is inflated once and
        // reused.
        if (position == 0 && loadedEventCount < totalEventCount) {
            if (footerView == null) {
                // Inflate the load-more view
                LayoutInflater inflater = LayoutInflater.from(context);
                footerView = inflater.inflate(R.layout.event_append_messages_view, parent, false);
                footerView.findViewById(R.id.event_append_messages).setOnClickListener(LoadMoreClickListener.create(this));
            }

            view = footerView;
        } else if (position == getCount() - 1) {
            // Inflate footer space view
            view = new View(context);
            // The spacer is a blank view as tall as the write_message_bar_offset dimension.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, footerHeight);
            view.setLayoutParams(layoutParams);
        } else {
            final Row row = getDisplayItem(position);
            if (row.event != null) {
                final EventModel event = row.event;
                final EventItemView eventView;

                // Only an EventItemView is recycled; separator rows are inflated anew each time.
                if (reuseView == null || !(reuseView instanceof EventItemView)) {
                    eventView = new EventItemView(context, itemListener);
                } else {
                    eventView = (EventItemView) reuseView;
                }

                // event.getId() must be non-null; unreadEventId may be null.
                eventView.setIsLastUnreadEvent(event.getId().equals(unreadEventId));
                eventView.setPosition(position);
                // Selection is keyed by adapter position, matching toggleSelection.
                eventView.setSelected(selectedPositions.contains(position));
                eventView.setAccountId(accountId);
                eventView.setDataStore(dataStore);
                eventView.setEventCallback(eventCallback);
                eventView.setupEvent(event);

                view = eventView;
            } else {
                String dayLabel = row.dayLabel;

                // Inflate separator view
                int resId = R.layout.chat_day_header;
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(resId, parent, false);

                final TextView timeView = (TextView) view.findViewById(R.id.time);
                timeView.setText(dayLabel);
            }

            view.setTag(row);
        }

        return view;
    }

    public interface EventHost {
        void startIntent(Intent intent);

        Context getContext();

        void onEmptyStateChanged(boolean wasEmpty);

        void onRequestClicked();
    }

    /**
     * A row with a null event is a day separator. Event rows also carry their day label and today
     * flag.
     */
    public static final class Row {
        public EventModel event;
        public String dayLabel;
        public boolean isToday;
    }

    /**
     * Reads events off the main thread and swaps them into the adapter in onPostExecute. Its
     * displayItems field hides the adapter's, hence the EventAdapter.this qualifier.
     */
    private final class LoadEventsTask extends AsyncTask<Void, Void, Void> {
        private final boolean forceReload;
        private final boolean includeOlder;
        private final boolean newestOnly;
        private List<EventModel> loadedEvents;
        private List<Row> displayItems;
        private boolean wasEmpty;
        private boolean reloadNeeded;

        public LoadEventsTask(final boolean forceReload, final boolean includeOlder, final boolean newestOnly) {
            this.forceReload = forceReload;
            this.includeOlder = includeOlder;
            this.newestOnly = newestOnly;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // With no current user nothing is loaded: reloadNeeded stays false and onPostExecute
            // leaves the lists alone.
            UserModel currentUser = dataStore.getCurrentUser();

            if (currentUser != null) {
                accountId = currentUser.getId();

                synchronized (events) {
                    wasEmpty = events.isEmpty();
                    // && binds tighter than ||. A load happens when forced, when no events are
                    // held yet, or when includeOlder is set and newestOnly is not.
                    reloadNeeded = EventAdapter.this.forceReload || forceReload || events.isEmpty() ||
                            includeOlder && !newestOnly;
                }

                lastReadEventId = NotificationDataHelper.getLastReadEventId(dataStore.getActiveGroupId(),
                        "_last_unread_event_id", context);

                if (reloadNeeded) {
                    // Reset the first unread event; it is recomputed below
                    unreadEventId = null;

                    // Always loads from offset 0. pageSize grows with each load-more, so a reload
                    // covers the events already shown.
                    final List<EventModel> listOfNewEvents = dataStore.getEventList(0, pageSize, null, null,
                            false, eventTypes, false, null, false, dataStore.getActiveGroupId());

                    loadedEvents = new ArrayList<>(listOfNewEvents.size());
                    // Each event goes through the EventModel constructor, so the adapter holds new
                    // instances rather than those getEventList returned.
                    for (EventModel listOfNewEvent : listOfNewEvents) {
                        loadedEvents.add(new EventModel(listOfNewEvent));
                    }

                    // Take care of all the separators
                    displayItems = buildDisplayItems(loadedEvents);
                }

                // Fall back to empty lists when nothing was loaded
                if (loadedEvents == null) {
                    loadedEvents = new ArrayList<>();
                    displayItems = new ArrayList<>();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Cleared first, so a reload started from the callbacks below is not dropped.
            loading.set(false);

            if (reloadNeeded) {
                // Read on the main thread; it decides whether the load-more row is shown.
                totalEventCount = dataStore.getTotalEventCount(eventTypes, false);

                synchronized (events) {
                    events.clear();
                    events.addAll(loadedEvents);
                }

                synchronized (EventAdapter.this.displayItems) {
                    EventAdapter.this.displayItems.clear();
                    EventAdapter.this.displayItems.addAll(displayItems);
                }
            }

            updateLoadedCount();
            // The adapter-wide forceReload flag applies to one load only.
            EventAdapter.this.forceReload = false;
            notifyDataSetChanged();
            // wasEmpty reflects the event list before this load.
            eventCallback.onEmptyStateChanged(wasEmpty);
        }
    }

    public interface ItemLongClickListener {
        void onItemsInserted(int position);

        void onLoadStarted();
    }

}
