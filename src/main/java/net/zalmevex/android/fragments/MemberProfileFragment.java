/*
 * Shows a profile screen for either a user or a pending invitation, chosen from the fragment
 * arguments. It has an image header with a fading action bar, an optional call button, a sticky
 * header that opens the map or sends a location request, and a history list whose event groups can
 * be selected and deleted in an action mode. onAttach must run before onCreateView, because it
 * builds the fading action bar helper that onCreateView fills in. onStart then calls reloadUser,
 * which refreshes the model and binds the sticky header. The fields user, adapter, callContainer,
 * headerHeight and callButtonHeight are package-visible so the call button and delete listeners
 * can read and update them.
 */
package net.zalmevex.android.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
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
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.manuelpeinado.fadingactionbar.FadingActionBarHelper;
import com.manuelpeinado.fadingactionbar.FadingActionBarHelperBase;
import com.manuelpeinado.fadingactionbar.view.ObservableScrollView;
import com.manuelpeinado.fadingactionbar.view.ObservableWebViewWithHeader;
import dagger.Lazy;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.activities.SimpleMapActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.fence.RequestExecutor;
import net.zalmevex.android.model.ConsistencyModel;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.RequestModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.ui.ConsistencyWarningBox;
import net.zalmevex.android.ui.DialogHelper;
import net.zalmevex.android.ui.member.TrackingModeIndicator;
import net.zalmevex.android.ui.profile.EventView;
import net.zalmevex.android.ui.profile.ProfileHistoryAdapter;
import net.zalmevex.android.util.ErrorHandler;
import net.zalmevex.android.util.common.AccountUtils;
import net.zalmevex.android.util.common.LocationStore;

public final class MemberProfileFragment extends BaseTrackedFragment implements ActionMode.Callback, EventView.EventViewCallback,
        ProfileHistoryAdapter.Host {

    /**
     * Adds the two call-button cues to the header callback; the header animation drives
     * headerCallback through this interface.
     */
    public interface HeaderAnimationCallback extends FadingActionBarHelperBase.HeaderAnimationCallback {
        void showPrimary();

        void showSecondary();
    }

    /**
     * Filled in during the session manager injection in onCreateView. The executor is obtained
     * only on the first get(), which happens when a location request is sent.
     */
    @Inject Lazy<RequestExecutor> api;

    /**
     * Cross-fades the call button as the header animates: showPrimary fades it out and
     * showSecondary fades it in. Each first cancels the opposite animator so the two never run at
     * once. Both do nothing when no call button was set up, because the animators are then null.
     */
    HeaderAnimationCallback headerCallback = new HeaderAnimationCallback() {
        @Override
        public void showPrimary() {
            if (fadeOutAnimator != null && fadeInAnimator != null) {
                fadeInAnimator.cancel();
                fadeOutAnimator.start();
            }
        }

        @Override
        public void showSecondary() {
            if (fadeOutAnimator != null && fadeInAnimator != null) {
                fadeOutAnimator.cancel();
                fadeInAnimator.start();
            }
        }
    };
    /**
     * True when the profile belongs to the signed-in user; this hides the sticky header and the
     * call button.
     */
    private boolean isSelf;
    UserModel user;
    private InvitationModel invitation;
    ProfileHistoryAdapter adapter;
    private ConsistencyModel consistency;
    private ConsistencyWarningBox headerView;
    private FadingActionBarHelper fadingActionBar;
    /**
     * The header image height in pixels, set to 70% of the screen width. CallButtonLayoutListener
     * uses it to place the button at the bottom of the header.
     */
    int headerHeight;
    View callContainer;
    private View progressView;
    private View stickyHeader;
    private TrackingModeIndicator trackingIndicator;
    private boolean showCallButton;
    /**
     * The last call container height that CallButtonLayoutListener adjusted for; it starts at 0.
     */
    int callButtonHeight;
    private ObjectAnimator fadeOutAnimator;
    private ObjectAnimator fadeInAnimator;
    /**
     * Blocks a second location request until onRequestFinished clears it.
     */
    private boolean requestPending = false;
    private ActionMode actionMode;
    /**
     * True only for another user who is logged in; it is false for invitations and never set for
     * the user's own profile.
     */
    private boolean canRequestLocation;

    /**
     * Makes the button visible when a fade-in starts so the rising alpha can be seen. Sets it
     * INVISIBLE when a fade-out ends, which keeps its layout space and so the margin the layout
     * listener set.
     */
    private Animator.AnimatorListener fadeListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(final Animator animation) {
            if (animation == fadeInAnimator) {
                ((View) ((ObjectAnimator) animation).getTarget()).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            final View view = (View) ((ObjectAnimator) animation).getTarget();
            view.clearAnimation();
            if (animation == fadeOutAnimator) {
                view.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onAnimationCancel(final Animator animation) {
        }

        @Override
        public void onAnimationRepeat(final Animator animation) {
        }
    };


    /**
     * Assembles the view tree by hand on the helper from onAttach, choosing a list, web view or
     * scroll view wrapper from the inflated content. It then loads the profile model from the
     * arguments and wires the adapter, the call button and the fade animators.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Wrap the content layout into the fading action bar header container
        final FadingActionBarHelperBase helper = fadingActionBar;
        helper.mInflater = inflater;
        // Content and header views are inflated only when the helper holds none yet.
        if (helper.mContentView == null) {
            helper.mContentView = inflater.inflate(helper.mContentLayoutResId, null);
        }
        if (helper.mHeaderView == null) {
            helper.mHeaderView = inflater.inflate(helper.mHeaderLayoutResId, null, false);
        }
        helper.mStickyHeaderHeight = helper.mContentView.getContext().getResources().getDimensionPixelSize(R.dimen.profile_sticky_header_height);
        helper.mStickyHeader = helper.mContentView.findViewById(R.id.list_sticky_header);
        final ListView contentList = (ListView) helper.mContentView.findViewById(android.R.id.list);
        final View view;
        // For list content, the header container sits behind the list and a zero-height,
        // non-selectable margin view is added as the list's first row. The background view is
        // sized to the display height, and the helper's scroll listener drives the fading.
        if (contentList != null) {
            final ViewGroup listContainer = (ViewGroup) helper.mInflater.inflate(R.layout.fab__listview_container, null);
            listContainer.addView(helper.mContentView);
            helper.mHeaderContainer = (FrameLayout) listContainer.findViewById(R.id.fab__header_container);
            FadingActionBarHelperBase.initializeGradient(helper.mHeaderContainer);
            helper.mHeaderContainer.addView(helper.mHeaderView, 0);
            helper.mMarginView = new FrameLayout(contentList.getContext());
            helper.mMarginView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            contentList.addHeaderView(helper.mMarginView, null, false);
            helper.mListViewBackgroundView = listContainer.findViewById(R.id.fab__listview_background);
            final FrameLayout.LayoutParams backgroundParams = (FrameLayout.LayoutParams) helper.mListViewBackgroundView.getLayoutParams();
            backgroundParams.height = ((WindowManager) contentList.getContext().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getHeight();
            helper.mListViewBackgroundView.setLayoutParams(backgroundParams);
            contentList.setOnScrollListener(helper.mOnScrollListener);
            view = listContainer;
        } else if (helper.mContentView instanceof ObservableWebViewWithHeader) {
            final ViewGroup webContainer = (ViewGroup) helper.mInflater.inflate(R.layout.fab__webview_container, null);
            final ObservableWebViewWithHeader webView = (ObservableWebViewWithHeader) helper.mContentView;
            webView.setOnScrollChangedCallback(helper.mOnScrollChangedListener);
            webContainer.addView(webView);
            helper.mHeaderContainer = (FrameLayout) webContainer.findViewById(R.id.fab__header_container);
            FadingActionBarHelperBase.initializeGradient(helper.mHeaderContainer);
            helper.mHeaderContainer.addView(helper.mHeaderView, 0);
            helper.mMarginView = new FrameLayout(webView.getContext());
            helper.mMarginView.setBackgroundColor(0);
            helper.mMarginView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            webView.addView(helper.mMarginView);
            view = webContainer;
        } else {
            // For any other content, the margin view comes from the scroll container layout
            // instead of being created.
            final ViewGroup scrollContainer = (ViewGroup) helper.mInflater.inflate(R.layout.fab__scrollview_container, null);
            ((ObservableScrollView) scrollContainer.findViewById(R.id.fab__scroll_view)).setOnScrollChangedCallback(helper.mOnScrollChangedListener);
            final ViewGroup contentContainer = (ViewGroup) scrollContainer.findViewById(R.id.fab__container);
            final LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            helper.mContentView.setLayoutParams(contentParams);
            contentContainer.addView(helper.mContentView);
            helper.mHeaderContainer = (FrameLayout) scrollContainer.findViewById(R.id.fab__header_container);
            FadingActionBarHelperBase.initializeGradient(helper.mHeaderContainer);
            helper.mHeaderContainer.addView(helper.mHeaderView, 0);
            helper.mMarginView = (FrameLayout) contentContainer.findViewById(R.id.fab__content_top_margin);
            view = scrollContainer;
        }
        // The header is measured with exact zero specs and the measured height is passed to
        // updateHeaderHeight. The HeaderLayoutListener is then registered on the returned view's
        // tree to receive its layout passes.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
        helper.mHeaderView.measure(widthSpec, heightSpec);
        helper.updateHeaderHeight(helper.mHeaderView.getMeasuredHeight());
        view.getViewTreeObserver().addOnGlobalLayoutListener(new FadingActionBarHelperBase.HeaderLayoutListener(helper));

        // USER_ID selects the model. A PROFILE_TYPE equal to UserModel's simple name means a user,
        // and any other value, or none, means an invitation. Without USER_ID both models stay null
        // and only the wrapped layout is returned.
        Bundle extras = getArguments();
        if (extras.containsKey("USER_ID")) {
            final String userId = extras.getString("USER_ID");
            if (TextUtils.equals(extras.getString("PROFILE_TYPE"), UserModel.class.getSimpleName())) {
                final UserModel currentUser = DataStore.from(getContext()).getCurrentUser();
                // For the signed-in user, the consistency model comes straight from the data
                // store. Other users load theirs by id.
                if (currentUser != null && currentUser.getId().equals(userId)) {
                    isSelf = true;
                    user = currentUser;
                    consistency = DataStore.from(getContext()).getConsistencyModel();
                } else {
                    user = DataStore.from(getContext()).getModel(userId, UserModel.class);
                    if (user != null) {
                        consistency = LocationStore.loadConsistency(getDataStore(), user.getId());

                        canRequestLocation = user.isLoggedIn();
                    }
                }
            } else {
                invitation = DataStore.from(getContext()).getModel(userId, InvitationModel.class);
                isSelf = false;
                canRequestLocation = false;
            }
        }

        // Injection has to happen here so that api is set before any sticky header tap can use it.
        FamilonetApplication.from(getActivity()).sessionManager.inject(this);
        if (user != null || invitation != null) {
            // The call button is shown only for another user with the alert flag set and a
            // non-empty phone. For example, alert true with an empty phone leaves it hidden.
            showCallButton = user != null && !isSelf && user.getAlert() && !TextUtils.isEmpty(user.getPhone());

            if (user != null && user.isLoggedIn()) {
                // The warning box is built only for logged-in users; otherwise null is passed to
                // the adapter as its header.
                headerView = new ConsistencyWarningBox(getActivity(), user, consistency, false, null);
            }

            final ImageView headerImage = (ImageView) view.findViewById(R.id.image_header);
            final int width = getResources().getDisplayMetrics().widthPixels;
            // For example, a 1080 px wide screen gives a 756 px tall header.
            headerHeight = (int) (width * 0.7);
            headerImage.setLayoutParams(new FrameLayout.LayoutParams(width, headerHeight));
            final ListView list = (ListView) view.findViewById(android.R.id.list);

            if (user != null) {
                // Only user profiles get a history adapter; invitations leave adapter null.
                adapter = new ProfileHistoryAdapter(this, user, headerView, isSelf, this);
                list.setAdapter(adapter);
            }

            if (showCallButton) {
                callContainer = view.findViewById(R.id.call_container);
                callContainer.setVisibility(View.VISIBLE);
                // The layout listener moves the button to the header's bottom edge once the
                // container has a size.
                callContainer.getViewTreeObserver().addOnGlobalLayoutListener(new CallButtonLayoutListener(this));

                final TextView callText = (TextView) callContainer.findViewById(R.id.call_textview);
                callContainer.setOnClickListener(new CallButtonClickListener(this));
                callText.setText(user.getPhone());
            } else {
                view.findViewById(R.id.call_container).setVisibility(View.GONE);
            }

            // The animators exist only when the call button was set up; both run a 200 ms alpha
            // fade and share fadeListener.
            if (callContainer != null) {
                fadeOutAnimator = ObjectAnimator.ofFloat(callContainer, "alpha", 1f, 0);
                fadeOutAnimator.setDuration(200);
                fadeOutAnimator.addListener(fadeListener);
                fadeInAnimator = ObjectAnimator.ofFloat(callContainer, "alpha", 0, 1f);
                fadeInAnimator.setDuration(200);
                fadeInAnimator.addListener(fadeListener);
            }
        }

        return view;
    }

    /**
     * Binds the sticky header to the current model; reloadUser calls it after each reload. The
     * user's own profile hides it. A user gets a tracking indicator and, if location can be
     * requested, a click handler. An invitation shows an "anytime" indicator with the header
     * disabled.
     */
    private void bindStickyHeader(final View view) {
        if (isSelf) {
            view.findViewById(R.id.list_sticky_header).setVisibility(View.GONE);
        } else {
            stickyHeader = view.findViewById(R.id.list_sticky_header);
            trackingIndicator = (TrackingModeIndicator) stickyHeader.findViewById(R.id.tracking_mode_indicator);

            if (user != null) {
                // Outside the "anytime" tracking mode, the header text switches to the
                // request-location label.
                if (!"anytime".equals(user.getTrackingMode(DataStore.from(getContext()).getActiveGroupId()))) {
                    final TextView headerText = (TextView) stickyHeader.findViewById(R.id.sticky_header_text);
                    headerText.setText(R.string.profile_history_location_button_request_location);
                }

                progressView = stickyHeader.findViewById(R.id.request_progress);
                trackingIndicator.setMember(user);

                if (canRequestLocation) {
                    stickyHeader.setEnabled(true);
                    stickyHeader.setClickable(true);
                    stickyHeader.setBackgroundResource(R.drawable.sticky_header_background);
                    stickyHeader.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The tracking mode is checked again at tap time. In "anytime" mode
                            // the map opens focused on the user, and coordinates are passed only
                            // when the latest location has both values.
                            if ("anytime".equals(user.getTrackingMode(DataStore.from(getContext()).getActiveGroupId()))) {
                                final Intent intent = new Intent(getActivity(), SimpleMapActivity.class);
                                final LocationModel latestLocation = LocationStore.loadLatestLocation(DataStore.from(getContext()), user);
                                intent.putExtra("requested_user_on_start", user.getId());
                                intent.putExtra("show_user_on_start", user.getId());
                                if (latestLocation != null && latestLocation.getLongitude() != null && latestLocation.getLatitude() != null) {
                                    intent.putExtra("longitude", latestLocation.getLongitude().doubleValue());
                                    intent.putExtra("latitude", latestLocation.getLatitude().doubleValue());
                                }
                                getActivity().startActivity(intent);
                            } else if(requestPending || !AccountUtils.hasLongLivedToken(getActivity())) {
                                // skip all
                            }else {
                                // Reached only when no request is pending and the account holds a
                                // long-lived token. Setting the flag here blocks repeated taps.
                                requestPending = true;
                                final UserModel me = getDataStore().getCurrentUser();
                                if (me != null) {
                                    final String fromId = me.getId();
                                    // The request is sent from the signed-in user to the profile
                                    // user, for the active group only.
                                    final RequestModel model = new RequestModel(fromId, me.getName(), user.getId(), new String[]{DataStore.from(getContext()).getActiveGroupId()});
                                    // Shows progress in place of the tracking indicator until one
                                    // of the callbacks below restores it.
                                    stickyHeader.setEnabled(false);
                                    trackingIndicator.setVisibility(View.INVISIBLE);
                                    progressView.setVisibility(View.VISIBLE);
                                    // Both callbacks restore the header through onRequestFinished.
                                    // They show the toast or the error only while the fragment
                                    // still has an activity.
                                    api.get().execute(model,
                                            () -> {
                                                onRequestFinished();
                                                if (getActivity() != null) {
                                                    Toast.makeText(getActivity(), R.string.profile_request_sent, Toast.LENGTH_SHORT).show();
                                                }
                                            },
                                            exception -> {
                                                onRequestFinished();
                                                if (getActivity() != null) {
                                                    ErrorHandler.showError(getActivity(), exception, ErrorHandler.ErrorAction.ZONE, null);
                                                }
                                            });
                                }
                            }
                        }
                    });
                } else {
                    stickyHeader.setEnabled(false);
                    stickyHeader.setClickable(false);
                    stickyHeader.setBackgroundResource(R.drawable.sticky_header_disabled);
                }
            } else {
                trackingIndicator.setTrackingMode("anytime");
                stickyHeader.setEnabled(false);
                stickyHeader.setClickable(false);
                stickyHeader.setBackgroundResource(R.drawable.sticky_header_disabled);
            }
        }
    }

    /**
     * Reads the profile model from the data store again: the current user for the user's own
     * profile, otherwise the user by id. When found, it replaces user, refreshes the warning box
     * and the history, loads the avatar into the header and rebinds the sticky header. An
     * invitation only rebinds the sticky header.
     */
    public void reloadUser() {
        try {
            final DataStore dataStore = DataStore.from(getContext());
            UserModel userModel = null;
            if (isSelf) {
                userModel = dataStore.getCurrentUser();
            } else if (user != null) {
                userModel = dataStore.getModel(user.getId(), UserModel.class);
            }
            if (userModel != null) {
                user = userModel;
                if (headerView != null) {
                    headerView.refreshAlerts();
                }
                if (adapter != null) {
                    adapter.reload();
                }

                // Steps that touch views run only while the fragment has a view.
                if (getView() != null) {
                    final View view = getView();
                    if (!TextUtils.isEmpty(user.getAvatarId())) {
                        final ImageView headerImage = (ImageView) view.findViewById(R.id.image_header);
                        ImageUtil.getInstance(getContext()).loadWithId(user.getAvatarId()).originalSize().into(headerImage);
                    }
                    bindStickyHeader(getView());
                }
            } else if (invitation != null) {
                if (getView() != null) {
                    bindStickyHeader(getView());
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshing here updates the profile each time the fragment starts. It also binds the
        // sticky header, which onCreateView does not do.
        reloadUser();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sets the helper's action bar background, header layout and content layout, initialises
        // it on the activity and hooks in headerCallback. onCreateView depends on all of these.
        final FadingActionBarHelperBase helper = new FadingActionBarHelper();
        helper.mActionBarBackgroundResId = R.drawable.nav_bar_red;
        helper.mHeaderLayoutResId = R.layout.profile_header;
        helper.mContentLayoutResId = R.layout.profile_listview;
        fadingActionBar = (FadingActionBarHelper) helper;
        fadingActionBar.initActionBar(activity);
        fadingActionBar.mHeaderCallback = headerCallback;
    }

    /**
     * Reverses the progress state set before the request and allows the next request.
     */
    private void onRequestFinished() {
        stickyHeader.setEnabled(true);
        trackingIndicator.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.INVISIBLE);
        requestPending = false;
    }

    @Override
    public void onItemLongClick(final int position) {
        // Starts selection only when no action mode is active. It toggles the pressed row and
        // titles the mode with the count, e.g. a first long-press gives a count of 1.
        if (actionMode == null) {
            if (adapter != null) {
                adapter.toggleSelection(position);
            }
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
            actionMode.invalidate();
            actionMode.setTitle(getString(R.string.actionbar_title_delete_items, adapter.getSelectedCount()));
        }
    }

    @Override
    public boolean isSelectionMode() {
        return actionMode != null;
    }

    /**
     * Called while in selection mode. Deselecting the last group, which brings the count to 0,
     * ends the mode through finishSelection.
     */
    @Override
    public void onItemClick(final int position) {
        adapter.toggleSelection(position);

        if (adapter.getSelectedCount() > 0) {
            actionMode.setTitle(getString(R.string.actionbar_title_delete_items, adapter.getSelectedCount()));
        } else {
            finishSelection();
        }
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        // The delete and select-all items are inflated once here. onPrepareActionMode returns
        // false because nothing changes afterwards.
        mode.getMenuInflater().inflate(R.menu.profile_actionmode, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        boolean done = false;
        // Delete asks for confirmation, using the singular texts when exactly one group is
        // selected. OK runs DeleteConfirmListener and cancel only dismisses the dialog.
        if (item.getItemId() == R.id.menu_delete) {
            final boolean singleDelete = adapter.getSelectedCount() == 1;
            DialogHelper.showConfirmDialog(getActivity(), singleDelete ? R.string.event_dialog_delete_title : R.string.event_dialog_delete_multiple_title,
                    singleDelete ? R.string.event_dialog_delete_message : R.string.event_dialog_delete_multiple_message,
                    android.R.string.ok, android.R.string.cancel, DeleteConfirmListener.create(this), DismissDialogListener.instance());
            done = true;
        } else if (item.getItemId() == R.id.menu_select_all) {
            // select every event group row
            adapter.selectedPositions.clear();
            // Select-all rebuilds the selection from scratch and takes only EventGroup rows,
            // skipping other row types. This branch leaves done false.
            final int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                final ProfileHistoryAdapter.Row entry = adapter.getEntry(i);
                if (entry != null && entry instanceof ProfileHistoryAdapter.EventGroup) {
                    adapter.selectedPositions.add(i);
                }
            }
            adapter.notifyDataSetChanged();
            mode.setTitle(getString(R.string.actionbar_title_delete_items, adapter.getSelectedCount()));
        }
        return done;
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {
        // Runs however the mode ends, including the back button and finishSelection, so the
        // selection is always cleared with it.
        actionMode = null;

        if (adapter != null) {
            adapter.selectedPositions.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Finishing the mode triggers onDestroyActionMode, which clears the adapter's selection.
     */
    void finishSelection() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    /**
     * Host callbacks that let the adapter start activities through the fragment; results come back
     * with request code 100.
     */
    @Override
    public void startActivity2(final Intent intent) {
        startActivity(intent);
    }

    @Override
    public void startActivityForResult2(final Intent intent) {
        startActivityForResult(intent, 100);
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
