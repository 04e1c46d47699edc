/*
 * Shows the active circle's events in a ListView stacked from the bottom and fed by an
 * EventAdapter. The adapter calls back into this fragment as its long-click listener, host and
 * item action listener. onCreateView must run before onActivityCreated, because the list view it
 * finds is configured and given the adapter there. A long press starts an ActionMode whose menu
 * and title are rebuilt from the adapter's selected positions on each invalidate. Copy, delete and
 * select-all act on that selection, and ending the mode clears it. refreshEvents reloads the
 * adapter and, when the active group changes, stores a scroll target that scrollToPendingPosition
 * uses once.
 */
package net.zalmevex.android.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.activities.GroupActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.BaseModel;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.MessageModel;
import net.zalmevex.android.service.UploadEventsService;
import net.zalmevex.android.ui.DialogHelper;
import net.zalmevex.android.ui.event.EventAdapter;
import net.zalmevex.android.ui.event.EventItemView;

/**
 * Displays the list of events of the active circle.
 * Selected events can be copied or deleted through the action mode.
 */
public final class EventListFragment extends LocationCheckInFragment implements ActionMode.Callback,
    EventAdapter.ItemLongClickListener, EventAdapter.EventHost,
    EventItemView.EventActionListener
{
  /**
   * The fragment host.
   */
  public EventAdapter.EventHost host;
  /**
   * The event list adapter.
   */
  public EventAdapter adapter;
  /**
   * The main list view.
   */
  public ListView listView;
  /**
   * Pending scroll position, or -1 if there is none.
   */
  private int pendingScrollPosition = -1;

  /**
   * The active action mode, or null.
   */
  private ActionMode actionMode;
  /**
   * The model associated with the selected event.
   */
  private BaseModel selectedModel;
  /**
   * The selected event.
   */
  private EventModel selectedEvent;
  /**
   * The active group the user has chosen.
   */
  private CircleModel activeGroup;

  /**
   * Banner whose visibility and label the scroll listener sets from the topmost visible row.
   */
  private View dayHeaderView;
  /**
   * Label of the day banner; its text is set through post, so it changes after the current scroll
   * callback returns.
   */
  private TextView timeView;
  /**
   * Shown by updateEmptyView when the adapter holds exactly one row, and hidden otherwise.
   */
  private View emptyView;

  /**
   * The inherited buildGoogleApiClient is called here, before any view exists.
   */
  @Override public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    buildGoogleApiClient();
  }

  @Override public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The adapter receives this fragment in all three callback roles. listView must already have
    // been set by onCreateView.
    adapter = new EventAdapter(this, this, this);
    // ListView config
    listView.setDividerHeight(0);
    listView.setSelector(android.R.color.transparent);
    // Stacking from the bottom with normal transcript mode keeps the list anchored to its last
    // row, and scrolls to new rows only when the end is already visible.
    listView.setStackFromBottom(true);
    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
    listView.setAdapter(adapter);
  }

  @Override public void onResume() {
    super.onResume();
    // On every resume, UploadEventsService is asked to start with the application obtained from
    // this fragment's context.
    UploadEventsService.startIfQueued(FamilonetApplication.from(getContext()));
  }

  @Override public View onCreateView(LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState)
  {
    // The scroll listener and onActivityCreated depend on listView, dayHeaderView and timeView
    // being found here.
    View view = inflater.inflate(R.layout.fragment_event, container, false);
    listView = (ListView) view.findViewById(android.R.id.list);
    listView.setOnScrollListener(scrollListener);
    dayHeaderView = view.findViewById(R.id.event_day_header);
    timeView = (TextView) view.findViewById(R.id.time);
    emptyView = view.findViewById(R.id.empty_chat);
    return view;
  }

  /**
   * Reload the list adapter.
   * @param preferCache Use the cached event data.
   * @param clearCache TRUE to reset the cache.
   */
  public void refreshEvents(boolean preferCache, boolean clearCache) {
    // Does nothing until onActivityCreated has created the adapter.
    if (adapter != null) {
      // The previous group is kept, so a change of active group can be detected after the data
      // store is read.
      final CircleModel group = activeGroup;
      activeGroup = adapter.dataStore.getActiveGroup();
      adapter.reload(preferCache, clearCache, true);
      // Only a newly active, non-null group recomputes the scroll target. For example, switching
      // from group A to group B drops A's pending position, and findHighlightPosition then picks
      // one for B. Refreshing the same group keeps any pending position.
      if (activeGroup != null && !activeGroup.equals(group))
      {
        // No scroll selection
        pendingScrollPosition = -1;
        findHighlightPosition();
      }
    }
  }

  /**
   * Keeps the day banner in step with the first child view the list draws, which may be only
   * partly visible.
   */
  AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
    @Override public void onScrollStateChanged(final AbsListView view, final int scrollState) {
      // Nothing
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
    {
      // getChildAt(0) is the topmost drawn view; when the list has no children there is nothing to
      // label.
      if (view.getChildCount() != 0) {
        final View child = view.getChildAt(0);
        // Only views tagged with an EventAdapter.Row carry a day label. A row without an event
        // hides the banner but still posts its label.
        if (child.getTag() instanceof EventAdapter.Row) {
          final EventAdapter.Row row = (EventAdapter.Row) child.getTag();
          // Show the day header
          dayHeaderView.setVisibility(row.event == null ? View.INVISIBLE : View.VISIBLE);
          // The row is captured as final, so the posted runnable shows the label of the row seen
          // at this scroll step.
          timeView.post(new Runnable() {
            @Override public void run() {
              // set the date on the day banner
              timeView.setText(row.dayLabel);
            }
          });
        } else if (listView.getFirstVisiblePosition() == 0) {
          // Hide the day header
          dayHeaderView.setVisibility(View.INVISIBLE);
        }
      }
    }
  };

  /**
   * Find best selection position, if it exists.
   */
  private void findHighlightPosition() {
    // Works only once the adapter and its display items exist.
    if (adapter != null && adapter.displayItems != null) {
      final String id = adapter.unreadEventId;
      // TextUtils.isEmpty treats a null id and an empty id alike. Both fall through to the
      // last-row default, so for example 12 rows give position 11, and 0 rows give -1, meaning no
      // scroll.
      if (!TextUtils.isEmpty(id)) {
        int position = -1;
        // Searches from the end, so the highest index whose event matches the unread id is found
        // first. Rows without an event are skipped.
        for (int i = adapter.getCount() - 1; i >= 0; --i) {
          final EventAdapter.Row row = adapter.getDisplayItem(i);
          if (row != null && row.event != null && TextUtils.equals(id, row.event.getId())) {
            position = i;
            break;
          }
        }
        // When no row matches, the earlier pending position is kept, which may be -1.
        if (position >= 0) {
          pendingScrollPosition = position;
        }
      } else {
        // Default
        pendingScrollPosition = adapter.getCount() - 1;
      }
    }
  }

  /**
   * Scroll to the stored pending position, if there is one.
   */
  public void scrollToPendingPosition() {
    // The target is read and reset to -1 before posting, so each stored position is used at most
    // once, even if this is called again before the runnable runs.
    if (pendingScrollPosition >= 0) {
      final int position = pendingScrollPosition;
      pendingScrollPosition = -1;
      // Posting defers setSelection to the list view's message queue, after the current call
      // returns.
      listView.post(new Runnable() {
        @Override
        public void run() {
          listView.setSelection(position);
        }
      });
    }
  }

  public void updateEmptyView() {
    if (adapter != null) {
      // A count of exactly 1 counts as empty. Any other count, including 0, hides the empty view.
      if (adapter.getCount() == 1) {
        emptyView.setVisibility(View.VISIBLE);
      } else {
        emptyView.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onEventAction(final EventModel event, final BaseModel baseModel, final int position) {
    // A second call while the mode is already running is ignored.
    if (actionMode == null) {  // Only when not already in action mode
      if (adapter != null) {
        // The row is toggled before the mode starts, so the menu prepared at start-up already
        // counts it.
        adapter.toggleSelection(position);
        // The adapter is invalidated while the first visible row and its pixel offset are kept, so
        // redrawing the selection does not move the list.
        preserveScrollPosition();
      }
      selectedModel = baseModel;
      selectedEvent = event;
      // The host activity must be an AppCompatActivity for this cast.
      actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
      // invalidate reruns onPrepareActionMode. When one row is selected, that replaces
      // selectedEvent and selectedModel from the adapter's selection before the title is set.
      actionMode.invalidate();
      updateActionModeTitle();
    }
  }

  /**
   * Set the action title according to the entry.
   */
  private void updateActionModeTitle() {
    // The title is chosen by model type: message text, a fixed photo title, or a check-in or alert
    // title for location models of those types. Otherwise the event's own string is used when it
    // is non-empty. In any other case the current title stays.
    if (selectedModel instanceof MessageModel) {
      actionMode.setTitle(((MessageModel) selectedModel).getMessage());
    } else if (selectedModel instanceof ImageModel) {
      actionMode.setTitle(R.string.actionbar_title_photo);
    } else if (selectedModel instanceof LocationModel && "checkin".equals(((LocationModel) selectedModel).getType())) {
      actionMode.setTitle(R.string.actionbar_title_checkin);
    } else if (selectedModel instanceof LocationModel && "alert".equals(((LocationModel) selectedModel).getType())) {
      actionMode.setTitle(R.string.actionbar_title_alert);
    } else if (!TextUtils.isEmpty(selectedEvent.toString())) {
      actionMode.setTitle(selectedEvent.toString());
    }
  }

  /**
   * True only while an action mode runs. actionMode is set to null both in finishActionMode and in
   * onDestroyActionMode.
   */
  @Override public boolean isSelectionMode() {
    return actionMode != null;
  }

  @Override public void onPositionAction(final int position) {
    adapter.toggleSelection(position);
    // Toggling off the last selected row ends the mode. Otherwise the menu and title are prepared
    // again for the new count.
    if (adapter.getSelectionCount() > 0) {
      actionMode.invalidate();
    } else {
      finishActionMode();
    }
  }

  /**
   * Finish the action mode, if active.
   */
  public void finishActionMode() {
    // ActionMode.finish also triggers onDestroyActionMode, which clears the adapter's selection.
    if (actionMode != null) {
      actionMode.finish();
      actionMode = null;
      selectedModel = null;
    }
  }

  @Override public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
    // Inflates the menu whose copy, delete and select-all ids onActionItemClicked handles.
    mode.getMenuInflater().inflate(R.menu.event_actionmode, menu);
    return true;
  }

  @Override public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
    // With several rows selected, copy is hidden and the title shows the count; for example, three
    // rows give the delete-items title formatted with 3.
    if (adapter.getSelectionCount() > 1) {
      menu.findItem(R.id.menu_copy_event).setVisible(false);
      if (actionMode != null) {
        actionMode.setTitle(getString(R.string.actionbar_title_delete_items,
            adapter.getSelectionCount()));
      }
    } else if (adapter.getSelectionCount() == 1) {

      // With exactly one row selected, the event is read from that row. selectedEvent and
      // selectedModel therefore follow the adapter's selection rather than the item that was
      // long-pressed.
      selectedEvent = adapter.
              selectedPositions.size() == 1 ? adapter.getDisplayItem(adapter.selectedPositions.get(0)).event : null;
      // Message or location check in?
      selectedModel = selectedEvent.getAssociatedModel();

      if (actionMode != null) {
        updateActionModeTitle();
      }
      // Copy is shown only for a message model with non-empty text.
      if (selectedModel instanceof MessageModel
          && !TextUtils.isEmpty(((MessageModel) selectedModel).getMessage())) {
        menu.findItem(R.id.menu_copy_event).setVisible(true);
      } else {
        menu.findItem(R.id.menu_copy_event).setVisible(false);
      }
    }
    return false;
  }

  @Override public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
    // The copy item is visible only when selectedModel is a MessageModel with text, and the cast
    // below depends on that.
    if (item.getItemId() == R.id.menu_copy_event) {
      final String url = ((MessageModel) selectedModel).getMessage();
      // Copy event
      ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
          Context.CLIPBOARD_SERVICE);
      // The clip has no label; only the message text goes to the clipboard.
      ClipData clip = ClipData.newPlainText(null, url);
      clipboard.setPrimaryClip(clip);
      Toast.makeText(getActivity(), R.string.event_copy_message_done, Toast.LENGTH_SHORT).show();
      // Finishing the mode runs onDestroyActionMode, which clears the selection and redraws the
      // list.
      mode.finish();
      return true;
    } else if (item.getItemId() == R.id.menu_delete_event) {
      // single chooses the singular dialog texts. Any other count, including 0, uses the plural
      // ones.
      final boolean single = adapter.getSelectionCount() == 1;

      // OK/Cancel confirmation dialog.
      DialogHelper.showConfirmDialog(getActivity(),
          single ? R.string.event_dialog_delete_title
              : R.string.event_dialog_delete_multiple_title,
          single ? R.string.event_dialog_delete_message
              : R.string.event_dialog_delete_multiple_message,
          android.R.string.ok,
          android.R.string.cancel,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
              dialogInterface.dismiss();
              // Read before any removal. If not every event was loaded, a reload with a cleared
              // cache follows the local update.
              boolean needRefresh = adapter.loadedEventCount < adapter.totalEventCount;
              // Mark each selected event hidden
              final List<EventModel> events =
                  new ArrayList<EventModel>(adapter.getSelectionCount());
              // Events are collected first because the positions index displayItems, which is
              // rebuilt below.
              for (final Integer position : adapter.selectedPositions) {
                // Each position indexes the display rows as they stood when OK was pressed.
                final EventAdapter.Row row = adapter.getDisplayItem(position);
                events.add(row.event);
              }
              for (final EventModel event : events) {
                // Each event is marked hidden, stored, then removed from the in-memory list. The
                // counters drop only when remove finds the event, so an event missing from the
                // list changes no counts.
                event.setHidden(true);
                adapter.dataStore.storeModel(event);
                // The remove and both decrements happen under the events lock, so other code
                // holding that lock sees the list and counters in step.
                synchronized (adapter.events) {
                  if (adapter.events.remove(event)) {
                    --adapter.totalEventCount;
                    --adapter.loadedEventCount;
                  }
                }
              }
              // displayItems is rebuilt from the remaining events under its own lock.
              synchronized (adapter.displayItems) {
                adapter.displayItems.clear();
                adapter.displayItems.addAll(adapter.buildDisplayItems(adapter.events));
              }
              // Redraws the list from the rebuilt rows.
              adapter.notifyDataSetChanged();
              if (needRefresh) {
                // Reload the events
                refreshEvents(false, true);
              }
              // The mode is finished only after the rows are rebuilt, so clearing the selection
              // redraws the new list.
              mode.finish();
            }
          },
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
              // Cancel only closes the dialog; the action mode and the selection stay.
              dialog.dismiss();
            }
          });
      // Returns as soon as the dialog is shown; deletion happens later, in the OK listener.
      return true;
    } else if (item.getItemId() == R.id.menu_select_all) {
      // Select all
      adapter.selectedPositions.clear();
      // Only rows with an event are selected. For example, if row 0 has no event, rows 1 and 2 are
      // selected out of 3.
      final int count = adapter.getCount();
      for (int i = 0; i < count; i++) {
        final EventAdapter.Row row = adapter.getDisplayItem(i);
        if (row != null && row.event != null) {
          adapter.selectedPositions.add(i);
        }
      }
      adapter.notifyDataSetChanged();
      // invalidate recomputes the title and the copy item for the new count.
      actionMode.invalidate();
    }
    // Select-all also reaches this return, so only copy and delete report the click as handled.
    return false;
  }

  /**
   * Action mode finished.
   * @param mode the mode
   */
  @Override public void onDestroyActionMode(ActionMode mode) {
    // Clear data
    actionMode = null;
    // The adapter may be null before onActivityCreated. When it exists, the selection is cleared
    // and the list is redrawn in place.
    if (adapter != null) {
      adapter.selectedPositions.clear();
      adapter.notifyDataSetChanged();
      preserveScrollPosition();
    }
  }

  /**
   * Keep the current scroll position while the list is invalidated.
   */
  private void preserveScrollPosition() {
    // Records the first visible index and its top pixel offset, invalidates the adapter, then
    // restores both. For example, index 5 scrolled 40 pixels up gives setSelectionFromTop(5, -40).
    // With no child view the offset is 0.
    final int top;
    final int index = listView.getFirstVisiblePosition();
    View view = listView.getChildAt(0);
    if (view != null) {
      top = view.getTop();
    } else {
      top = 0;
    }
    adapter.notifyDataSetInvalidated();
    listView.setSelectionFromTop(index, top);
  }

  @Override
  public void onStop() {
    super.onStop();
    if (adapter != null) {
      // The adapter's forceReload flag is set on every stop, unless no adapter was ever created.
      adapter.forceReload = true;
    }
  }

  // ==========================================================================
  // Scroll offset support

  private int headerTop;

  /**
   * Store the top offset of the third visible list item.
   */
  @Override
  public void onLoadStarted() {
    // At least three children are needed. With fewer, the previous headerTop is kept, which starts
    // at 0.
    if (listView.getChildCount() >= 3) {
      headerTop = listView.getChildAt(2).getTop();
    }
  }

  /**
   * Scroll the item after the given position to the stored offset.
   */
  @Override
  public void onItemsInserted(int firstVisibleItem) {
    // Pairs with onLoadStarted. For example, position 4 and a stored offset of 120 place row 5 at
    // 120 pixels from the top.
    listView.setSelectionFromTop(firstVisibleItem + 1, headerTop);
  }

  //==========================================================================
  // Fragment host handlers

  /**
   * Convenience method to launch activity from the host.
   * @param intent The intent to launch.
   */
  @Override public void startIntent(final Intent intent) {
    // Any running action mode is ended before the launch.
    finishActionMode();
    if (host != null) {
      host.startIntent(intent);
    } else {
      super.startActivity(intent);
    }
  }

  @Override
  public Context getContext() {
    // With a host, the host's context is returned; otherwise the activity is, which is null while
    // the fragment is detached. onResume reads this value.
    return host != null ? host.getContext() : getActivity();
  }

  /**
   * A tapped location request is answered with a check-in.
   */
  @Override
  public void onRequestClicked() {
    ((GroupActivity) getActivity()).checkInFromFragment();
  }

  @Override
  public void onEmptyStateChanged(final boolean wasEmpty) {
    // Ignored unless the fragment is added, because the code below casts its activity.
    if (isAdded()) {
      // Only a list that was empty recomputes the scroll target. It scrolls only when the group
      // activity reports page index 1.
      if (wasEmpty) {
        findHighlightPosition();
        if (((GroupActivity)getActivity()).getActivePageIndex() == 1) {
          scrollToPendingPosition();
        }
      }
      updateEmptyView();
    }
  }
}
