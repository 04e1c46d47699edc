/*
 * Hosts the settings screen of a single zone identified by the "ID" extra. onCreate loads the zone
 * and, only if it is found, adds FenceMembersFragment with the same id. It also builds a custom
 * action bar holding the zone title, a done button and an edit button. openEditor launches
 * FencesEditActivity for a result, and onActivityResult and onNewIntent then either finish the
 * activity or ask the fragment to refresh.
 */
package net.zalmevex.android.places;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.activities.BaseActivity;
import net.zalmevex.android.activities.FencesEditActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.persistance.DataStore;

/**
 * Both fields are set in onCreate; openEditor and onActivityResult rely on them.
 */
public class FencesSettingsActivity extends BaseActivity {

    private ZoneModel zone;
    private FenceMembersFragment fragment;

    /**
     * Only the zone id travels in the intent; the model is re-read from DataStore in loadZone.
     */
    public static void start(final Context context, final ZoneModel zone) {
        Intent starter = new Intent(context, FencesSettingsActivity.class);
        starter.putExtra("ID", zone.getId());
        context.startActivity(starter);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_fragment_layout_toolbar_red);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // load zone from parameter
        loadZone(getIntent());

        // if zone could be loaded
        if (zone != null) {
            // create new fragment
            Bundle args = new Bundle();
            // Uses the same "ID" key the fragment reads in onCreateView.
            args.putString("ID", zone.getId());
            fragment = new FenceMembersFragment();
            fragment.setArguments(args);

            // add to container
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Tagged with the class name so onNewIntent can find the fragment by the same tag.
            transaction.replace(R.id.child_activity_content_container, fragment, FenceMembersFragment.class.getName());
            transaction.commit();

            // add custom toolbar view
            TypedValue typedValue = new TypedValue();
            // The height starts at the dimension resource and is replaced by the theme's
            // actionBarSize when that attribute resolves, converting its complex value to pixels.
            final int defaultActionbarSize = getResources().getDimensionPixelSize(R.dimen.default_actionbar_size);
            // set to default
            int actionBarHeight = defaultActionbarSize;
            // check theme
            if (getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
                // is the toolbar size defined in the theme?
                actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
            }

            ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            // Inflated without a parent; its size comes from the LayoutParams given to
            // setCustomView below.
            View view = getLayoutInflater().inflate(R.layout.fence_settings_actionbar_view, null);

            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(zone.getTitle());
            view.findViewById(R.id.done_container).setOnClickListener(CloseClickListener.create(this));
            view.findViewById(R.id.action_edit).setOnClickListener(EditClickListener.create(this));

            // Full width and the computed action bar height.
            ab.setCustomView(view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight));
            ab.setDisplayShowCustomEnabled(true);
        }
    }

    /**
     * Sets zone from the "ID" extra and finishes the activity when the extra is missing or the
     * lookup returns null. finish() does not stop the caller, so the callers check zone
     * themselves.
     */
    private void loadZone(final Intent intent) {
        if (intent.hasExtra("ID")) {
            // get zone from intent params
            zone = DataStore.from(FamilonetApplication.from(this)).getModel(intent.getStringExtra("ID"), ZoneModel.class);
            if (zone != null) {
                // zone could be loaded --> skip remaining part
                return;
            }
        }

        // there is no parameter or the zone could not be loaded --> finish
        finish();
    }

    /**
     * Re-reads the zone from the new intent, refreshes the hosted fragment found by its tag and
     * updates the title in the custom action bar view.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // load changed zone
        loadZone(intent);
        if (zone == null) {
            return;
        }

        // reload nested fragment
        Fragment f;
        // The instanceof check also covers the case where no fragment carries the tag.
        if ((f = getSupportFragmentManager().findFragmentByTag(FenceMembersFragment.class.getName())) instanceof FenceMembersFragment) {
            ((FenceMembersFragment) f).refresh();
        }

        // set zone name
        TextView title_view_title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title);
        title_view_title.setText(zone.getTitle());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // finish on home click
        switch (item.getItemId()) {
            // The up button finishes the activity instead of using the default navigation.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Start fence editor
     */
    public final void openEditor() {
        // Opens the editor in edit mode for the current zone; request code 100 is what
        // onActivityResult matches.
        Intent intent = new Intent(this, FencesEditActivity.class);
        intent.putExtra("MODE", "EDIT");
        intent.putExtra("ID", zone.getId());
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request 100 is handled here: result 2 finishes, result 3 refreshes, and any other
        // result leaves the screen unchanged; other requests go to the superclass.
        if (requestCode == 100) {
            if (resultCode == 2) {
                // close after fence deletion
                finish();
            } else if (resultCode == 3) {
                // refresh after fence update
                fragment.refresh();
            }
        } else {
            // skip processing
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
