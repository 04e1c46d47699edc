/*
 * Builds and displays a list of zones, each with the users whose latest stored location falls
 * inside it, followed by one extra "add" cell. The constructor starts a FenceLoadTask, which reads
 * zones and users from the DataStore on a background thread. It groups users into FenceGroups with
 * buildFences, sorts them, and in onPostExecute publishes them to the fences and count fields
 * before notifying the list. getView then binds each group to a recycled cell, lays its member
 * views out through FenceMemberContainer and loads a static map image for the zone centre. Cell
 * clicks and long clicks are forwarded to the supplied AdapterView listeners by position.
 */
package net.zalmevex.android.ui.fences;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalmevex.android.logging.Logger;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.geo.ZoneGeometry;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.ui.widget.imageview.RegularImageStoreImageView;
import net.zalmevex.android.util.common.AppUtils;
import net.zalmevex.android.util.common.LocationStore;
import net.zalmevex.android.util.common.SelectionHighlighter;
import net.zalmevex.android.util.common.StaticMapUtils;

import org.apache.commons.math3.exception.MaxCountExceededException;

public final class FenceListAdapter extends BaseAdapter {

    /**
     * Number of loaded fence groups, set only in onPostExecute; getCount reports one more than
     * this for the add cell.
     */
    public int count;
    /**
     * Position drawn as selected and highlighted in getView; starts as
     * AdapterView.INVALID_POSITION, so no cell is selected.
     */
    public int selectedPosition;
    public List<FenceGroup> fences;
    public FenceListCallbacks listener;

    final Activity activity;

    private final int cellSpacing;
    private final int mapHeight;
    private final int memberMaxWidth;
    private final DataStore dataStore;
    private final LayoutInflater inflater;
    /**
     * Reads the position that getView stored as the container's tag and passes it on with a null
     * AdapterView and id 0, so the handler must not rely on either.
     */
    private final View.OnLongClickListener cellLongClickListener = new View.OnLongClickListener() {
        @Override
        public final boolean onLongClick(View view) {
            return FenceListAdapter.this.itemLongClickHandler.onItemLongClick(null, view, (Integer) view.getTag(), 0L);
        }
    };
    private final View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            FenceListAdapter.this.itemClickHandler.onItemClick(null, view, (Integer) view.getTag(), 0L);
        }
    };
    /**
     * Set while a FenceLoadTask is running, so overlapping calls to loadFences start no second
     * task and are dropped rather than queued.
     */
    private final AtomicBoolean loading;
    private final AdapterView.OnItemClickListener itemClickHandler;
    private final AdapterView.OnItemLongClickListener itemLongClickHandler;
    private final SelectionHighlighter itemHighlighter;

    public FenceListAdapter(Activity activity, DataStore dataStore,
                            AdapterView.OnItemLongClickListener itemLongClickListener,
                            AdapterView.OnItemClickListener itemClickListener,
                            SelectionHighlighter itemHighlightListener) {

        this.activity = activity;
        itemLongClickHandler = itemLongClickListener;
        itemClickHandler = itemClickListener;
        itemHighlighter = itemHighlightListener;
        inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
        this.dataStore = dataStore;
        selectedPosition = AdapterView.INVALID_POSITION;

        Resources resources = this.activity.getResources();
        float elementSpacing = resources.getDimension(R.dimen.spacing_small);
        float avatarSize = resources.getDimension(R.dimen.fences_map_height);
        float screenWidth = AppUtils.getScreenSize(this.activity).x;

        // Width left for member avatars after the side spacings and the square map, e.g. screen
        // 1080, spacing_small 8, spacing_intermediate 16, spacing_medium 24, map 200 gives 1080 -
        // 16 - 32 - 24 - 200 = 808.
        memberMaxWidth = Math.round(screenWidth - (elementSpacing * 2) - resources.getDimension(R.dimen.spacing_intermediate) * 2 - resources.getDimension(R.dimen.spacing_medium) - avatarSize);

        mapHeight = Math.round(avatarSize);
        cellSpacing = resources.getDimensionPixelOffset(R.dimen.spacing_small);
        loading = new AtomicBoolean(false);
        loadFences();
    }

    public final void loadFences() {
        // compareAndSet lets only the caller that flips false to true start a load; onPostExecute
        // resets the flag.
        if (loading.compareAndSet(false, true)) {
            new FenceLoadTask().execute();
        }
    }

    @Override
    public final int getCount() {
        // With no fences the list is empty and has no add cell either; e.g. 3 fences give 4 rows,
        // the last being the add button.
        return count == 0 ? 0 : count + 1; // we add a element for the "add fence" button
    }

    @Override
    public final Object getItem(int position) {
        return getFence(position);
    }

    public final FenceGroup getFence(int position) {
        // Returns null for the add-button position, so getItem callers must handle null.
        if (position < count) {
            return fences.get(position);
        }
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View reuseView, ViewGroup parent) {
        if (isFencePosition(position)) {
            // Add-button views have a different layout, so they cannot be reused for a fence cell
            // and a fresh cell is inflated.
            if (reuseView == null || FenceListAdapter.isAddElementView(reuseView)) {
                reuseView = inflater.inflate(R.layout.fences_list_cell, parent, false);
            }
            final ViewHolder holder;
            if (reuseView.getTag() == null) {
                holder = new ViewHolder();
                holder.nameView = (TextView) reuseView.findViewById(R.id.fences_list_cell_name);
                holder.stateView = (TextView) reuseView.findViewById(R.id.fences_list_member_state);
                holder.locationContainer = reuseView.findViewById(R.id.fences_location_container);
                holder.memberContainer = reuseView.findViewById(R.id.member_container);
                holder.imageView = reuseView.findViewById(R.id.fences_location_imageview);
                reuseView.setTag(holder);
            } else {
                holder = (ViewHolder) reuseView.getTag();
            }
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Only the first cell gets a top margin, so the spacing between stacked cells is not
            // doubled.
            int topMargin = position == 0 ? cellSpacing : 0;
            containerParams.setMargins(cellSpacing, topMargin, cellSpacing, 0);
            holder.locationContainer.setLayoutParams(containerParams);
            FenceGroup group = fences.get(position);
            holder.nameView.setText(group.zone.getTitle());
            if (group.members.isEmpty()) {
                holder.stateView.setText(R.string.fences_currently_no_one_here);
                holder.stateView.setVisibility(View.VISIBLE);
            } else {
                holder.stateView.setVisibility(View.GONE);
            }
            // The position is stored on the container because the shared click listeners take it
            // from the view's tag.
            holder.locationContainer.setTag(position);
            holder.locationContainer.setOnLongClickListener(cellLongClickListener);
            holder.locationContainer.setOnClickListener(cellClickListener);
            holder.locationContainer.setSelected(position == selectedPosition);
            if (position == selectedPosition) {
                itemHighlighter.highlight(holder.locationContainer, position);
            }
            holder.memberContainer.setMaxWidth(memberMaxWidth);
            holder.memberContainer.layoutMembers(group.members);

            StaticMapUtils.StaticMapUrlBuilder builder = new StaticMapUtils.StaticMapUrlBuilder()
                    .withZoom(17);
            ZoneModel zone = group.zone;
            // The Location is only a holder for the zone's coordinates for the URL builder, so the
            // provider name does not matter.
            Location center = new Location("");
            center.setLatitude(zone.getLatitude());
            center.setLongitude(zone.getLongitude());
            String url = builder.withCenter(center, AppUtils.getScreenSize(activity).x).withSize(mapHeight, mapHeight, null, activity).build(activity);
            // Remembering the latest URL on the holder lets the load callbacks below discard
            // results from an earlier bind when the view has since been recycled for another zone.
            holder.mapUrl = url;
            ImageUtil.getInstance(activity)
                    .loadWithUrl(url)
                    .withDefault(R.drawable.default_avatar_group)
                    .into(new ImageUtil.ImageLoadListener() {
                        @Override
                        public void onLoadFailed(Exception e, Drawable drawable) {
                            // A stale callback for a URL this holder no longer shows must not
                            // change the image of the zone now bound.
                            if (!url.equals(holder.mapUrl)) {
                                return;
                            }
                            holder.imageView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onResourceReady(Drawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                            if (!url.equals(holder.mapUrl)) {
                                return;
                            }
                            holder.imageView.setVisibility(View.VISIBLE);
                            holder.imageView.setImageDrawable(resource);
                        }
                    });
        } else {
            // Reuses the view only if it is already an add-button view; a fence cell passed in is
            // replaced.
            if (reuseView == null || !FenceListAdapter.isAddElementView(reuseView)) {
                reuseView = inflater.inflate(R.layout.add_element_view, parent, false);
            }
            Button button = reuseView.findViewById(android.R.id.button1);
            if (listener != null) {
                listener.bindAddButton(button);
            }
            reuseView.setTag(null);
        }
        return reuseView;
    }

    public final boolean isFencePosition(int position) {
        int fences = getCount();
        // The last row of getCount is the add button; with count 0, getCount is 0 and every
        // position returns false.
        return position < fences - 1;
    }

    private static boolean isAddElementView(View view) {
        // Cells are told apart by layout: only the fence cell layout has the name view.
        return view.findViewById(R.id.fences_list_cell_name) == null;
    }

    /**
     * Runs on the FenceLoadTask background thread, so every zone is checked against every user and
     * the cost grows with zones times users. Zones with no members are still added.
     */
    private List<FenceGroup> buildFences(List<ZoneModel> zones, List<UserModel> users) {
        List<FenceGroup> result = new ArrayList<>();
        for (ZoneModel zone : zones) {
            FenceGroup group = new FenceGroup(zone);
            for (UserModel user : users) {
                LocationModel latestLocation = LocationStore.loadLatestLocation(dataStore, user);
                // A user is left out of all zones if there is no stored latest location, the user
                // is not logged in, or the tracking mode for the active group is "never".
                if (latestLocation == null || !user.isLoggedIn() || "never".equals(user.getTrackingMode(dataStore.getActiveGroupId()))) {
                    continue;
                }
                Boolean inZone;
                try {
                    // A MaxCountExceededException from the geometry check is logged and the user
                    // is treated as not inside the zone.
                    inZone = ZoneGeometry.isInsideZone(latestLocation, zone);
                } catch (MaxCountExceededException e) {
                    Logger.error(e, e.getMessage());
                    inZone = null;
                }
                if (inZone != null && inZone) {
                    View memberContainer = inflater.inflate(R.layout.fence_member_view, null);
                    ImageView memberAvatar = memberContainer.findViewById(R.id.image);
                    ((TextView) memberContainer.findViewById(R.id.name)).setText(user.getName());

                    if (TextUtils.isEmpty(user.getAvatarId())) {
                        memberAvatar.setImageResource(R.drawable.default_avatar_user);

                        group.addMember(user, memberContainer);
                        continue;
                    }

                    // The avatar image load is posted to the UI thread because this method runs in
                    // the background task; the member view is added to the group straight away.
                    this.activity.runOnUiThread(() -> ImageUtil.getInstance(activity)
                            .loadWithId(user.getAvatarId())
                            .withDefault(R.drawable.default_avatar_user)
                            .transformToRounded()
                            .into(memberAvatar));

                    group.addMember(user, memberContainer);
                }
            }
            result.add(group);
        }
        return result;
    }

    public interface FenceListCallbacks {

        void bindAddButton(Button button);

        void onCountChanged(int count);
    }

    public static final class FenceGroup implements Comparable {

        public final ZoneModel zone;
        final List<Pair<UserModel, View>> members;

        @Override
        public final int compareTo(Object o) {
            FenceGroup f = (FenceGroup) o;
            // Orders groups with more members first and breaks ties by title ascending, e.g. zones
            // with 3, 0 and 3 members titled B, A and C sort as B, C, A.
            return members.size() != f.members.size() ? members.size() > f.members.size() ? -1 : 1 : zone.getTitle().compareTo(f.zone.getTitle());
        }

        public FenceGroup(ZoneModel zone) {
            this.zone = zone;
            this.members = new ArrayList<>();
        }

        public final void addMember(UserModel user, View view) {
            this.members.add(new Pair<>(user, view));
        }
    }

    /**
     * Loads and groups the fences off the main thread and publishes them on the main thread in
     * onPostExecute.
     */
    private final class FenceLoadTask extends AsyncTask {

        private List<FenceGroup> fences;

        @Override
        protected final Object doInBackground(Object[] params) {
            List<ZoneModel> zones = dataStore.getZonesForActiveCircle();
            // A null zone list is turned into an empty one, so the result is an empty list and
            // count becomes 0.
            if (zones == null) {
                zones = new ArrayList<>();
            }
            List<UserModel> members = dataStore.getUsers();
            fences = buildFences(zones, members);
            Collections.sort(fences);
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            loading.set(false);
            // The adapter's list and count are replaced only here on the main thread, before
            // listeners and the list view are told.
            FenceListAdapter.this.fences = fences;
            count = FenceListAdapter.this.fences.size();
            if (listener != null) {
                listener.onCountChanged(count);
            }
            FenceListAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Cached child views of one fence cell, stored as the cell's tag; mapUrl is the URL of the
     * last map load started for this cell.
     */
    static final class ViewHolder {
        TextView nameView;
        TextView stateView;
        View locationContainer;
        FenceMemberContainer memberContainer;
        RegularImageStoreImageView imageView;
        String mapUrl;
    }
}
