/*
 * Shows one pager page per distinct creator of incoming requests, with that creator's avatar, name
 * and a badge giving how many requests they sent. The constructor groups the requests once from
 * the data store and caches the number of groups. Pages are built on demand in instantiateItem and
 * removed in destroyItem. With fewer than four creators, the pages split the full width between
 * them.
 */
package net.zalmevex.android.ui.checkin;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.RequestModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.ui.widget.imageview.BadgedRoundedImageView;

public final class RequestMembersPagerAdapter extends PagerAdapter {
    private final Context context;
    private final DataStore dataStore;
    private final List<RequestCreatorGroup> groups;
    private int groupCount;

    public RequestMembersPagerAdapter(Context context) {
        this.context = context;
        dataStore = DataStore.from(context);
        groups = new ArrayList<>();
        loadGroups();
    }

    // Groups incoming requests by their creator
    private void loadGroups() {
        UserModel currentUser = dataStore.getCurrentUser();
        // With no current user no groups are built, so the pager shows no pages.
        if (currentUser != null) {
            List<RequestModel> requests = dataStore.getIncomingRequests(false);
            for (RequestModel request : requests) {
                String creatorId = request.getCreatorId();
                boolean existing = false;
                // A linear search keeps groups in the order each creator first appears; for
                // example, creators A, B, A give [A with count 2, B with count 1].
                for (RequestCreatorGroup group : groups) {
                    if (group.creatorId.equals(creatorId)) {
                        existing = true;
                        group.count++;
                        break;
                    }
                }
                if (!existing) {
                    groups.add(new RequestCreatorGroup(creatorId));
                }
            }
        }
        // The count is cached so getCount and getPageWidth always agree with the groups loaded
        // here.
        groupCount = groups.size();
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final RequestCreatorGroup group = groups.get(position);
        // The creator's model must exist in the data store, because its avatar id and name are
        // read below without a null check.
        final UserModel creator = dataStore.getModel(group.creatorId, UserModel.class);
        final View view = View.inflate(context, R.layout.request_member, null);
        BadgedRoundedImageView image = (BadgedRoundedImageView) view.findViewById(R.id.request_member_image_view);
        image.setSelectable(false);
        // The badge appears only for a creator with more than one request, so a single request
        // shows a plain avatar.
        if (group.count > 1) {
            image.setText(String.valueOf(group.count));
        }
        ImageUtil.getInstance(context)
                .loadWithId(creator.getAvatarId())
                .halfScreen()
                .withDefault(R.drawable.default_avatar_user)
                .into(image);
        ((TextView) view.findViewById(R.id.request_member_name)).setText(creator.getName());
        image.invalidate();
        // The view is added to the container and returned as the page key, so isViewFromObject can
        // match it by equality and destroyItem can remove it.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return groupCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public float getPageWidth(int position) {
        // Two groups give each page 0.5 of the width and three give about 0.333. From four groups
        // up, each page takes 0.28, so about three and a half pages are visible at once.
        return groupCount < 4 ? 1f / (float) groupCount : 0.28f;
    }

    private final static class RequestCreatorGroup {
        public final String creatorId;
        /**
         * The count starts at 1 for the request that created the group.
         */
        public int count = 1;

        public RequestCreatorGroup(String creatorId) {
            this.creatorId = creatorId;
        }
    }
}
