/*
 * Base fragment that, in onCreate, passes a screen name to ScreenTrackingUtils.trackScreenView
 * and, in onDestroy, calls releaseWatcher on the session's leak watcher. The screen name is tag,
 * or a name built from the class when tag is empty. Subclasses reach the application's DataStore
 * and API object through the fragment's context, so both accessors need an attached fragment.
 * getDataStore throws instead of returning a store once the fragment is detached.
 */
package net.zalmevex.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.api.Familonet;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.tracking.ScreenTrackingSupport;
import net.zalmevex.android.util.ErrorHandler;

public class BaseTrackedFragment extends Fragment implements ScreenTrackingSupport {

    @Deprecated
    public ErrorHandler stateHolder;
    protected String tag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stateHolder = new ErrorHandler();
        // A subclass can set tag before calling super.onCreate to report its own screen name;
        // otherwise the name is filled in once here and reused on later creations.
        if (TextUtils.isEmpty(tag)) {
            tag = ScreenTrackingUtils.screenName(getClass()); // fallback to class name
        }
        ScreenTrackingUtils.trackScreenView(tag, getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FamilonetApplication.from(getContext()).sessionManager.getLeakWatcher().releaseWatcher();
    }

    public final DataStore getDataStore() {
        if (!isDetached()) {
            return DataStore.from(FamilonetApplication.from(getContext()));
        }
        throw new IllegalStateException("cannot get datastore in detached fragment");
    }

    @Deprecated
    protected final Familonet getFamilonet() {
        return FamilonetApplication.from(getContext()).familonet;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility hints that arrive before attachment or after detach are dropped, so the
        // inherited hint state only changes while an activity is present.
        if (getActivity() != null && !isDetached()) {
            super.setUserVisibleHint(isVisibleToUser);
        }
    }

    public final void setActionBarTitle(final int title) {
        // The cast requires the host to be an AppCompatActivity. The subtitle is cleared so that a
        // subtitle left by an earlier screen does not stay under the new title.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar == null) {
            throw new IllegalStateException("this Fragment's Activity must have an ActionBar");
        }
        actionBar.setSubtitle(null);
        actionBar.setTitle(title);
    }


}
