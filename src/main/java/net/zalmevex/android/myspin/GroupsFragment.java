/*
 * Shows the user's circles as a list on the myspin screen. Once the activity exists, the fragment
 * is injected and subscribes to the injected data source. The result arrives on the main thread,
 * replaces the whole list and refreshes the adapter. Tapping a row stores that circle as the
 * active group and asks the host navigator to show its members. The back button asks for the same
 * screen without changing the group. The host activity must implement MyspinNavigator. The
 * subscription is ended when the fragment detaches.
 */
package net.zalmevex.android.myspin;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.data.CircleDataSource;
import net.zalmevex.android.logging.Logger;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.util.SubscriptionUtils;

import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class GroupsFragment extends ListFragment implements View.OnClickListener {

    /**
     * The host activity is set here in onAttach and cleared in onDetach, so the listener is null
     * outside that window.
     */
    private MyspinNavigator listener;

    /**
     * Stays null until inject runs in onActivityCreated.
     */
    @Inject
    CircleDataSource groupRepository;

    private Subscription subscription;
    /**
     * Starts empty, so the adapter shows no rows until the first result. It is only ever swapped
     * for a new list, never changed in place.
     */
    private List<CircleModel> groups = Collections.emptyList();

    private final BaseAdapter adapter = new BaseAdapter() {

        @Override
        public final Object getItem(int position) {
            return getGroup(position);
        }

        @Override
        public final int getCount() {
            return groups.size();
        }

        private CircleModel getGroup(int position) {
            return groups.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The ID is just the row position, so IDs are not stable across reloads.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            final View view;

            // A recycled row view is reused; a new one is inflated only when none is passed in.
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myspin_item_group, parent, false);
            } else {
                view = convertView;
            }

            CircleModel model = getGroup(position);

            TextView groupName = (TextView) view.findViewById(R.id.myspin_group_name);
            groupName.setText(getGroup(position).getTitle());

            ImageView groupPicture = (ImageView) view.findViewById(R.id.myspin_group_picture);

            // Without an image ID the default avatar is shown directly. With an ID, the same
            // default is used as a fallback while the image loads.
            if (model.getImg() == null) {
                Logger.warn("Group image is null");
                groupPicture.setImageResource(R.drawable.default_avatar_user);
            } else {
                ImageUtil.getInstance(getContext()).loadWithId(model.getImg())
                        .transformToRounded()
                        .withDefault(R.drawable.default_avatar_user)
                        .into(groupPicture);
            }

            return view;
        }

    };

    private final SingleSubscriber<List<CircleModel>> groupsObserver = new SingleSubscriber<List<CircleModel>>() {

        @Override
        public final void onSuccess(List<CircleModel> items) {
            // Replaces the list and notifies the adapter in one step on the main thread, so
            // getCount and getView always read the same list.
            groups = items;
            adapter.notifyDataSetChanged();
        }

        @Override
        public final void onError(Throwable throwable) {
            // On error the list is cleared rather than keeping the previous rows.
            groups = Collections.emptyList();
            adapter.notifyDataSetChanged();
        }

    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement MyspinNavigator.
        listener = (MyspinNavigator) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is set before the view exists. ListFragment keeps it and attaches it once
        // its list view is created.
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_myspin_groups, container, false);

        view.findViewById(R.id.myspin_back).setOnClickListener(this);

        ListView listView = (ListView) view.findViewById(android.R.id.list);
        ViewGroup listScroller = (ViewGroup) view.findViewById(R.id.myspin_listview_scroller);
        new ScrollButtonsListener(listScroller, listView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Injection must come before the next statement, which uses groupRepository.
        FamilonetApplication.from(getActivity()).sessionManager.inject(this);

        // The adapter is changed in the observer, so the result comes back on the main thread.
        subscription = groupRepository.getCircles().observeOn(AndroidSchedulers.mainThread()).subscribe(groupsObserver);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The position indexes the list currently shown by the adapter.
        CircleModel group = groups.get(position);

        FamilonetApplication dagger = (FamilonetApplication) getActivity().getApplication();
        DataStore dataStore = DataStore.from(dagger);
        // The chosen circle is saved as the active group, and the members screen then reads it
        // from there.
        dataStore.setActiveGroup(group);

        listener.showMembers();
    }

    @Override
    public void onDetach() {
        listener = null;
        // Ending the subscription stops a late result from touching the adapter after detach.
        SubscriptionUtils.unsubscribeQuietly(subscription);
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // The isAdded check avoids using listener once it has been cleared in onDetach.
        if (isAdded()) {
            listener.showMembers();
        }
    }


}
