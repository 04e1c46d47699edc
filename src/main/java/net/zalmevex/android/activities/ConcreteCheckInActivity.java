/*
 * Shows a CheckinFragment under a red toolbar. It builds the fragment from the location, accuracy
 * and place extras of the starting intent, and the up button closes the screen.
 */
package net.zalmevex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.fragments.CheckinFragment;
import net.zalmevex.android.ui.checkin.PublicPlace;

public class ConcreteCheckInActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_fragment_layout_toolbar_red);
        // The toolbar must be set before getSupportActionBar is called below, so that it is the
        // bar that gets configured.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        final Intent intent = getIntent();
        // Missing coordinates arrive as NaN and a missing accuracy arrives as 0. The place is null
        // if no extra was given.
        final double latitude = intent.getDoubleExtra("lat_extra", Double.NaN);
        final double longitude = intent.getDoubleExtra("long_extra", Double.NaN);
        final PublicPlace place = intent.getParcelableExtra("extra_place");
        final int accuracy = intent.getIntExtra("accuracy_extra", 0);

        final CheckinFragment checkinFragment = CheckinFragment.newInstance(place, latitude, longitude, accuracy);

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace, rather than add, so a re-created activity does not stack a second fragment in
        // the container.
        transaction.replace(R.id.child_activity_content_container, checkinFragment, CheckinFragment.TAG);
        transaction.commit();

        final ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle(R.string.title_checkin);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation just finishes this activity, with no parent intent involved.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
