/*
 * Drives the main tabbed pager: members at 0, chat at 1, places at 2 and, when tabCount is 4, the
 * map at 3. Each fragment is resolved lazily: first from a cached field, then from the
 * FragmentManager by pager tag, and only then created. onPageSelected syncs the tab bar, visible
 * hints, check-in button, write bar, map detaching and chat read state, reading currentTab as the
 * previous tab before overwriting it. Tab bar clicks move the pager and send an analytics event,
 * and finishUpdate applies a queued pendingTab.
 */
package net.zalmevex.android.ui.gallery;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.activities.GroupActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.fragments.EventListFragment;
import net.zalmevex.android.fragments.FamilyMapHostFragment;
import net.zalmevex.android.fragments.MemberFragment;
import net.zalmevex.android.persistance.ChatHelper;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.NotificationDataHelper;
import net.zalmevex.android.places.FencesFragment;
import net.zalmevex.android.service.UploadEventsService;
import net.zalmevex.android.tracking.AnalyticsTracker;
import net.zalmevex.android.ui.widget.DismissDialogClickListener;
import net.zalmevex.android.ui.widget.ReminderKeys;
import net.zalmevex.android.ui.widget.SaveFenceClickListener;
import net.zalmevex.android.ui.widget.TabBar;
import net.zalmevex.android.ui.widget.ZonePromptDismissListener;

public final class MainTabAdapter extends FragmentPagerAdapter
    implements ViewPager.OnPageChangeListener, TabBar.TabSelectionListener {
  /**
   * Positions 0..tabCount-1 are counted; getItem() also maps 3 to the map fragment, which is only
   * counted once tabCount is 4.
   */
  public int tabCount = 3;
  /**
   * -2 means no pending tab; any larger value is applied once on the next finishUpdate(container) call.
   */
  public int pendingTab = -2;
  /**
   * Resolved and cached by getMapFragment, which replaces it whenever it is null or not a
   * FamilyMapHostFragment.
   */
  public Fragment mapFragment;
  private final TabBar tabBar;
  private final FragmentManager fragmentManager;
  private final ViewPager viewPager;
  private final DataStore dataStore;
  private final GroupActivity activity;
  private Fragment groupFragment;
  private Fragment chatFragment;
  private Fragment placesFragment;
  /**
   * Last position passed to onPageSelected, starting at 0; isMapSelected reads the pager instead,
   * so the two can differ until onPageSelected runs.
   */
  private int currentTab = 0;

  /**
   * The adapter registers itself as the tab bar's selection listener and as the pager's adapter.
   * Page change callbacks are registered on the tab bar's page indicator, not directly on the
   * pager.
   */
  public MainTabAdapter(final GroupActivity activity, final DataStore dataStore, final FragmentManager fragmentManager, final ViewPager viewPager, final TabBar tabBar) {
    super(fragmentManager);
    this.fragmentManager = fragmentManager;
    this.activity = activity;
    this.tabBar = tabBar;
    this.tabBar.setListener(this);
    this.dataStore = dataStore;
    this.viewPager = viewPager;
    this.viewPager.setAdapter(this);
    this.tabBar.getPageIndicator().setViewPager(viewPager);
    this.tabBar.getPageIndicator().setOnPageChangeListener(this);
  }

  @Override
  public final int getCount() {
    return tabCount;
  }

  @Override
  public final Fragment getItem(final int position) {
    // Positions above 3 return null, and position 3 is only requested once getCount reports 4.
    // onPageSelected also calls this to reach fragments for their visible hints.
    switch (position) {
      case 0:
        return getGroupFragment();
      case 1:
        return getChatFragment();
      case 2:
        return getPlacesFragment();
      case 3:
        return getMapFragment();
      default:
        return null;
    }
  }

  @Override
  public final void finishUpdate(final ViewGroup container) {
    super.finishUpdate(container);

    // restore pending tab
    if (pendingTab > -2) {
      // run the page selection directly before switching to the page
      onPageSelected(pendingTab);
      viewPager.setCurrentItem(pendingTab);
      // Resetting to -2 makes the request one-shot; finishUpdate runs after every pager update
      // pass, so without it the pager would be forced back to this tab each time.
      pendingTab = -2;
    }
  }

  @Override
  public final int getItemPosition(final Object object) {
    // -1 keeps a fragment at its position, -2 drops it
    if (object instanceof Fragment) {
      final Fragment fragment = (Fragment) object;
      // Example: with tabCount lowered from 4 to 3, the map fragment's tag ends in ":3", no i
      // below 3 matches, so it reports -2 and is removed on the next notifyDataSetChanged. A
      // fragment without a tag never matches and is removed too.
      for (int i = 0; i < tabCount; i++) {
        if (tagFor(i).equals(fragment.getTag())) {
          return -1;
        }
      }
      return -2;
    }
    return -2;
  }

  @Override
  public final void onPageScrolled(final int i, final float v, final int i2) {
  }

  @Override
  public final void onPageSelected(final int position) {
    tabBar.setActiveTab(position);

    // currentTab still holds the previously shown tab here; reselecting the same position gives
    // its fragment false, then true further down.
    if (currentTab >= 0) {
      final Fragment f = getItem(currentTab);
      if (f != null) {
        // an inactive fragment has userVisibleHint=false
        f.setUserVisibleHint(false);
      }
    }

    activity.supportInvalidateOptionsMenu();

    // offer to create a zone while the active group has none
    final ReminderKeys reminderKeys = new ReminderKeys();
    final String activeGroupId = DataStore.from(activity).getActiveGroupId();
    final DataStore store;
    final boolean showZonePrompt;
    // store is assigned only when activeGroupId is non-null, so it is definitely assigned inside
    // the branch that uses it.
    if (activeGroupId != null && (store = DataStore.from(activity)).getCurrentUser() != null) {
      // With no stored reminder the default -1 lets the time check pass, so the prompt shows as
      // soon as the group has zero zones; a stored future time suppresses it until then.
      final long remindAt = activity.getSharedPreferences("ZoneCreationPrompt", Context.MODE_PRIVATE)
          .getLong(ReminderKeys.withReminderSuffix(activeGroupId), -1L);
      showZonePrompt = store.getTotalZoneCountFromActiveGroup() == 0 && System.currentTimeMillis() >= remindAt;
    } else {
      showZonePrompt = false;
    }
    if (showZonePrompt) {
      final Dialog dialog = new android.support.v7.app.AppCompatDialog(activity, R.style.promptDialog);
      final Window window = dialog.getWindow();
      dialog.setContentView(R.layout.prompt_zone_creation);
      final WindowManager.LayoutParams attributes = window.getAttributes();
      attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
      attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
      // Forcing MATCH_PARENT on both sides makes the prompt cover the whole window instead of
      // wrapping its content.
      window.setAttributes(attributes);
      final View rootView = dialog.getWindow().getDecorView().getRootView();
      final EditText zoneName = (EditText) ButterKnife.findById(rootView, R.id.zone_name);
      zoneName.setSelection(zoneName.length());
      ((Button) ButterKnife.findById(rootView, R.id.btn_next))
          .setOnClickListener(SaveFenceClickListener.create(dialog, activity, zoneName));
      ((Button) ButterKnife.findById(rootView, R.id.btn_later))
          .setOnClickListener(DismissDialogClickListener.create(dialog));
      dialog.setOnDismissListener(ZonePromptDismissListener.create(reminderKeys, activity, activeGroupId));
      dialog.show();
    }

    if (position != 2) {
      activity.pagerAdapter.getPlacesFragment().clearSelection();
    }
    if (position == 3) {
      activity.tabbar.hideBadge();
      activity.pagerAdapter.getMapFragment().setContext(activity);
      activity.updateCheckInButton(false);
    }
    if (position == 0) {
      activity.updateCheckInButton(true);
    }
    if (position == 2) {
      activity.updateCheckInButton(false);
    }
    // Leaving the map, with currentTab still 3: the map is detached only if its inner fragment
    // exists, and handleBackPressed gets false for chat or places and true for the group tab.
    if (position != 3
        && currentTab == 3) {
      final FamilyMapHostFragment mapHost = activity.pagerAdapter.getMapFragment();
      if (mapHost.familyMapFragment != null) {
        mapHost.familyMapFragment.detachMap(activity);
      }
      if (position == 1 || position == 2) {
        activity.pagerAdapter.getMapFragment().handleBackPressed(false);
      } else {
        activity.pagerAdapter.getMapFragment().handleBackPressed(true);
      }
    }

    if (position == 1) {
      activity.updateCheckInButton(false);
      activity.setWriteBarVisible(true);
      activity.tabbar.hideBadge();
      DataStore
          .from(FamilonetApplication.from(activity))
          .saveLastEventListViewTime();

      final EventListFragment eventFragment = activity.pagerAdapter.getChatFragment();
      if (eventFragment.adapter != null) {
        eventFragment.adapter.pageSize = 50;
        eventFragment.scrollToPendingPosition();
      }
      // resume chat uploader
      ChatHelper.resetUploaderInterval(FamilonetApplication.from(activity));
      UploadEventsService.startIfQueued(FamilonetApplication.from(activity));
    } else {
      activity.setWriteBarVisible(false);
      activity.pagerAdapter.getChatFragment().finishActionMode();
      // Only when leaving chat: the last read event is saved for the active group, and the list
      // refreshes only if its adapter has a non-empty unreadEventId.
      if (currentTab == 1) {
        NotificationDataHelper.saveLastReadChatEventId(new String[]{DataStore.from(activity).getActiveGroupId()}, activity);
        final EventListFragment eventFragment = activity.pagerAdapter.getChatFragment();
        if (eventFragment != null && eventFragment.adapter != null
            && !TextUtils.isEmpty(eventFragment.adapter.unreadEventId)) {
          eventFragment.refreshEvents(false, true);
        }
      }
    }

    activity.refreshAlarmState();

    // Must stay after every check above that reads currentTab as the previous tab; set earlier,
    // the leave-map and leave-chat branches would never fire.
    currentTab = position;

    // an active fragment has userVisibleHint=true
    final Fragment f = getItem(position);
    if (f != null) {
      f.setUserVisibleHint(true);
    }

    // Raised to 3 once and never lowered here; with at most 4 pages, a limit of 3 keeps every page
    // alive from any position.
    if (viewPager.getOffscreenPageLimit() < 3) {
      viewPager.setOffscreenPageLimit(3);
    }
  }

  @Override
  public final void onPageScrollStateChanged(final int i) {
  }

  @Override
  public final void onTabSelected(final int position) {
    // The pager moves before the label is chosen, so an unknown position still moves it and then
    // throws instead of tracking. Example: position 2 tracks "Places tab clicked" with the active
    // group id.
    viewPager.setCurrentItem(position, true);
    final String event;
    switch (position) {
      case 0:
        event = "Group";
        break;
      case 1:
        event = "Chat";
        break;
      case 2:
        event = "Places";
        break;
      case 3:
        event = "Map";
        break;
      default:
        throw new IllegalArgumentException("unknown tab position " + position);
    }
    trackTabClick(event);
  }

  public final void updateFragments(final boolean pullToRefresh) {
    // update event history
    final boolean chatSelected = viewPager.getCurrentItem() == 1;
    getChatFragment()
        .refreshEvents(pullToRefresh, chatSelected);

    // update member list
    getGroupFragment().loadMembers();

    // update places list
    final FencesFragment placesFragment = getPlacesFragment();
    // Places and map refreshes are skipped while their adapter or inner map fragment does not
    // exist yet; the view time is saved only while chat is current.
    if (placesFragment.adapter != null) {
      placesFragment.adapter.loadFences();
    }

    // update the map
    final FamilyMapHostFragment mapFragment = getMapFragment();
    if (mapFragment.familyMapFragment != null) {
      mapFragment.familyMapFragment.refresh();
    }

    if (viewPager.getCurrentItem() == 1) {
      dataStore.saveLastEventListViewTime();
    }
  }

  public final void refreshMembers() {
    // Stops both pull-to-refresh spinners where their layouts exist, but reloads only the member
    // list.
    final MemberFragment memberFragment = getGroupFragment();
    if (memberFragment.swipeRefreshLayout != null) {
      memberFragment.swipeRefreshLayout.setRefreshing(false);
    }
    memberFragment.loadMembers();
    final FencesFragment placesFragment = getPlacesFragment();
    if (placesFragment.refreshLayout != null) {
      placesFragment.refreshLayout.setRefreshing(false);
    }
  }

  public final MemberFragment getGroupFragment() {
    // Cached field first, then the fragment the pager added under tagFor(0), then a new instance.
    // FragmentPagerAdapter adds a new instance under that tag only when it asks getItem for it.
    if (groupFragment == null || !(groupFragment instanceof MemberFragment)) {
      groupFragment = fragmentManager.findFragmentByTag(tagFor(0));
      if (groupFragment == null) {
        groupFragment = MemberFragment.newInstance();
      }
    }

    return (MemberFragment) groupFragment;
  }

  /**
   * Location updates are wanted only while the map tab is shown.
   */
  public final boolean shouldShowLocation() {
    return currentTab == 3;
  }

  public final FamilyMapHostFragment getMapFragment() {
    if (mapFragment == null || !(mapFragment instanceof FamilyMapHostFragment)) {
      mapFragment = fragmentManager.findFragmentByTag(tagFor(3));
      if (mapFragment == null) {
        mapFragment = new FamilyMapHostFragment();
      }
    }
    return (FamilyMapHostFragment) mapFragment;
  }

  private FencesFragment getPlacesFragment() {
    if (placesFragment == null || !(placesFragment instanceof FencesFragment)) {
      placesFragment = fragmentManager.findFragmentByTag(tagFor(2));
      if (placesFragment == null) {
        placesFragment = new FencesFragment();
      }
    }
    return (FencesFragment) placesFragment;
  }

  public final EventListFragment getChatFragment() {
    // host is set only when the field is re-resolved, so a cached chat fragment keeps the host it
    // got then.
    if (chatFragment == null || !(chatFragment instanceof EventListFragment)) {
      chatFragment = fragmentManager.findFragmentByTag(tagFor(1));
      if (chatFragment == null) {
        chatFragment = new EventListFragment();
      }
      ((EventListFragment) chatFragment).host = activity;
    }

    return (EventListFragment) chatFragment;
  }

  private String tagFor(final long position) {
    // For pager id 5 and position 1 this gives "android:switcher:5:1"; the lookups and getItemPosition(Object)
    // depend on this exact format.
    return "android:switcher:" + viewPager.getId() + ":" + position;
  }

  private void trackTabClick(final String label) {
    final AnalyticsTracker tracker = AnalyticsTracker.getInstance(activity);
    final String groupId = dataStore.getActiveGroupId();
    tracker.trackEventWithGroups(label + " tab clicked",
        new String[]{groupId});
  }

  public final boolean isMapSelected() {
    return viewPager.getCurrentItem() == 3;
  }
}
