/*
 * Lists the active group's zones in a swipe-to-refresh list and lets the user open, create, edit
 * or delete them. onCreateView inflates the views, injects the lazy ZoneRepository and wires the
 * add button; onActivityCreated then builds the FenceListAdapter, so adapter is null until then. A
 * long click starts a support action mode whose tag holds an Object[] of the selected row view and
 * its position, which onActionItemClicked reads to open the delete dialog or the edit screen.
 * Deletion runs through DeleteFenceConfirmListener, which stores the loading dialog here and
 * reports back through handleFetchError.
 */
package net.zalmevex.android.places;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import javax.inject.Inject;

import dagger.Lazy;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.activities.FencesEditActivity;
import net.zalmevex.android.activities.GroupActivity;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.fence.ZoneRepository;
import net.zalmevex.android.fragments.BaseTrackedFragment;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.tracking.Analytics;
import net.zalmevex.android.ui.DialogHelper;
import net.zalmevex.android.ui.fences.FenceListAdapter;
import net.zalmevex.android.ui.loading.LoadingDialog;
import net.zalmevex.android.util.ErrorHandler;
import net.zalmevex.android.util.common.AccountUtils;

public final class FencesFragment extends BaseTrackedFragment
    implements ActionMode.Callback, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, FenceListAdapter.FenceListCallbacks {

    /**
     * Lazy, so the repository is obtained only when a deletion first calls get(); filled by the
     * session manager's inject call in onCreateView.
     */
    @Inject
    Lazy<ZoneRepository> zoneProvider;
    /**
     * Set by DeleteFenceConfirmListener before a delete request; cancelled and cleared by
     * handleFetchError.
     */
    LoadingDialog loadingDialog;
    private ListView listView;
    private View emptyView;
    public SwipeRefreshLayout refreshLayout;
    private FamilonetApplication application;
    public FenceListAdapter adapter;
    private ActionMode actionMode;
    /**
     * Row last long-clicked; onCreateActionMode copies it into the adapter when the action mode
     * starts.
     */
    private int selectedPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fences, container, false);
        // Injection happens here, before any deletion can read zoneProvider.
        FamilonetApplication.from(getActivity()).sessionManager.inject(this);
        listView = (ListView) view.findViewById(R.id.listview);
        emptyView = view.findViewById(R.id.empty_fences);
        Button addButton = (Button) view.findViewById(android.R.id.button1);
        bindAddButton(addButton);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        return view;
    }

    @Override
    public void bindAddButton(Button button) {
        button.setText(R.string.fences_create_new);
        button.setOnClickListener(CreateFenceClickListener.create(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.application = (FamilonetApplication) getActivity().getApplication();
        // This last callback stores a new view and position in the action mode tag while a
        // selection is active, so onActionItemClicked and clearSelection act on the row the
        // adapter reports; with no action mode it does nothing.
        adapter = new FenceListAdapter(getActivity(), DataStore.from(application), this, this, (view, pos) -> {
            if (actionMode != null) {
                // The action mode tag holds the selected item view and its position.
                actionMode.setTag(new Object[]{view, pos});
            }
        });
        adapter.listener = this;
        listView.setDividerHeight(0);
        listView.setSelector(android.R.color.transparent);
        listView.setAdapter(adapter);
        // The spinner is turned on here and the reload is left to the hosting activity, which must
        // be a GroupActivity or the cast throws ClassCastException.
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(true);
            ((GroupActivity) getActivity()).requestStatusRefresh();
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a long-lived token taps are ignored; onItemLongClick applies the same check and
        // returns false so the long press is not consumed.
        if (!AccountUtils.hasLongLivedToken(getActivity())) {
            return;
        }
        clearSelection();
        // A non-fence row opens zone creation, subject to the limit in openCreateFence; a fence
        // row whose zone is null does nothing.
        if (adapter.isFencePosition(position)) {
            ZoneModel zone = getZoneAt(position);
            if (zone != null) {
                FencesSettingsActivity.start(getActivity(), zone);
            }
        } else {
            openCreateFence();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!AccountUtils.hasLongLivedToken(getActivity())) {
            return false;
        }
        // Ends any earlier action mode first, so at most one row is selected.
        clearSelection();
        selectedPosition = position;
        adapter.selectedPosition = selectedPosition;
        view.setSelected(true);
        // Starting the mode calls onCreateActionMode, which copies selectedPosition, so the
        // position must be set before this line; the tag is set right after.
        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        actionMode.setTag(new Object[]{view, position});
        actionMode.invalidate();
        ZoneModel zone = getZoneAt(position);
        actionMode.setTitle(String.format(getString(R.string.selected_element), zone.getTitle()));
        return true;
    }

    /**
     * Returns the zone of the FenceGroup the adapter holds at this position; that zone may be
     * null, which onItemClick checks.
     */
    private ZoneModel getZoneAt(int position) {
        FenceListAdapter.FenceGroup entity = adapter.getFence(position);
        return entity.zone;
    }

    void openCreateFence() {
        // A click that arrives before onActivityCreated has built the adapter is ignored.
        if (adapter == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        int totalZoneCount = DataStore.from(activity).getTotalZoneCountFromActiveGroup();
        // If the limit were 10, a group with 9 zones may add another, while one with 10 gets an
        // alert showing the limit instead.
        if (totalZoneCount < ZoneModel.DEFAULT_MAX_ZONE_COUNT) {
            FencesEditActivity.startNewFence(activity, "");
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, DialogHelper.getDialogTheme());
            alertDialogBuilder.setTitle(R.string.attention);
            alertDialogBuilder.setMessage(
                    String.format(
                            getString(R.string.fences_count_error_msg),
                            ZoneModel.DEFAULT_MAX_ZONE_COUNT
                    ));
            alertDialogBuilder.setNeutralButton(
                    android.R.string.ok, null);

            alertDialogBuilder.show();
        }
    }

    public void clearSelection() {
        if (adapter != null) {
            // -1 means no row is selected; onDestroyActionMode uses the same value.
            adapter.selectedPosition = -1;
        }
        if (actionMode != null) {
            // Deselects the row stored in the tag before finishing; finish() also triggers
            // onDestroyActionMode, which clears the field as well.
            Object[] data = (Object[]) actionMode.getTag();
            View view = (View) data[0];
            view.setSelected(false);
            actionMode.finish();
            actionMode = null;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode localactionMode, Menu menu) {
        // Restores the adapter's selection, which clearSelection and onDestroyActionMode reset to
        // -1.
        adapter.selectedPosition = selectedPosition;
        localactionMode.getMenuInflater().inflate(R.menu.fences_actionmode, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Object[] data = (Object[]) mode.getTag();
        int position = (int) data[1];
        View view = (View) data[0];
        ZoneModel zone = getZoneAt(position);
        // Only the delete branch returns true; edit and any other item return false.
        boolean eventInterrupted = false;

        if (item.getItemId() == R.id.menu_delete_fence) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), DialogHelper.getDialogTheme());
            alertDialogBuilder.setTitle(R.string.fences_delete_title);
            alertDialogBuilder.setMessage(String.format(
                    getString(R.string.fences_delete_question),
                    zone.getTitle()
            ));
            alertDialogBuilder.setNegativeButton(android.R.string.no, null);
            alertDialogBuilder.setPositiveButton(
                    android.R.string.yes,
                    DeleteFenceConfirmListener.create(this, zone));
            alertDialogBuilder.show();

            eventInterrupted = true;
        } else if (item.getItemId() == R.id.menu_edit_fence) {
            Intent in = new Intent(getActivity(), FencesEditActivity.class);
            in.putExtra("MODE", "EDIT");
            in.putExtra("ID", zone.getId());
            // The edit screen gets the extras MODE=EDIT and the zone id and is opened with request
            // code 100.
            startActivityForResult(in, 100);
        }
        // The action mode ends for both items before the delete dialog is answered, which works
        // because the dialog listener keeps the zone itself and does not read the tag.
        mode.finish();
        view.setSelected(false);
        return eventInterrupted;
    }

    void handleFetchError(FamilonetException exception) {
        // Called for both delete outcomes, so the loading dialog set by DeleteFenceConfirmListener
        // is expected to exist. A null exception reloads the adapter's fences and redraws the
        // list; any other exception is shown with the zone error action.
        loadingDialog.cancel();
        loadingDialog = null;
        if (exception == null) {
            adapter.loadFences();
            adapter.notifyDataSetChanged();
        } else {
            ErrorHandler.showError(
                    getActivity(),
                    exception,
                    ErrorHandler.ErrorAction.ZONE, null);
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.selectedPosition = -1;
        Object[] data = (Object[]) mode.getTag();
        if (data != null) {
            View view = (View) data[0];
            view.setSelected(false);
        }
        actionMode = null;
    }

    @Override
    public void onCountChanged(int count) {
        // A detached fragment skips the update. A count of 0 shows the empty placeholder and hides
        // the list; any positive count does the reverse.
        if (isDetached()) {
            return;
        }
        emptyView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        listView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    // Removes the deleted zone and its stored state locally and tracks the deletion.
    static void removeLocalZone(FencesFragment fragment, ZoneModel model) {
        DataStore store = DataStore.from(fragment.getActivity());
        store.deleteModel(model.getId());
        // The key is the zone_state: prefix plus the zone id, so an id of 42 removes the setting
        // zone_state:42.
        store.deleteSetting("zone_state:" + model.getId());
        Analytics.from(fragment.getContext()).trackZoneDeleted(model);
    }
}
