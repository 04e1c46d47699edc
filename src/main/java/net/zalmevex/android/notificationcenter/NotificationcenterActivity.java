/*
 * Hosts the notification center screen and carries out the navigation that its rows request.
 * onCreate installs the toolbar as the action bar with an up arrow, and the home item then just
 * finishes the activity. The listener methods receive clicks from the fragment's rows and open a
 * profile, a group page, the fences settings for a zone, or the notice's link.
 */
package net.zalmevex.android.notificationcenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import net.zalmevex.android.activities.BaseActivity;
import net.zalmevex.android.activities.GroupActivity;
import net.zalmevex.android.activities.ProfileActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.NoticeModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.places.FencesSettingsActivity;

public class NotificationcenterActivity extends BaseActivity implements NotificationcenterFragment.NotificationcenterListener {
    /**
     * Needs only a Context, because the intent names this class directly and carries no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, NotificationcenterActivity.class));
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_center_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar set just above, so the setup must keep this
        // order to have a non-null bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;

        switch (item.getItemId()) {
            // Up is handled by finishing, which returns to whatever screen started this one rather
            // than to a fixed parent.
            case android.R.id.home:
                finish();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    @Override public final void onUserClicked(UserModel user) {
        ProfileActivity.start(this, user);
    }

    @Override public final void onGroupClicked() {
        // Group clicks open the group screen's first page, while group-settings clicks open its
        // second page.
        GroupActivity.launchFirstPage(this);
    }

    @Override public final void onGroupSettingsClicked() {
        GroupActivity.launchSecondPage(this);
    }

    @Override public final void onNoticeClicked(NoticeModel notice) {
        // The notice link is handed to the system as an ACTION_VIEW intent, so any app that
        // handles the URI may open it; if none does, startActivity throws
        // ActivityNotFoundException.
        Uri uri = Uri.parse(notice.getLink());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override public final void onZoneClicked(ZoneModel zone) {
        FencesSettingsActivity.start(this, zone);
    }
}
