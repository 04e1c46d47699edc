package net.zalmevex.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;

import net.zalmevex.android.beta.R;

/**
 * The support library's contact form with this app's title, Up button and white menu icons.
 */
public class ZendeskFeedbackActivity extends ContactZendeskActivity {

    public static void start(Activity from) {
        Intent intent = new Intent(from, ZendeskFeedbackActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.actionbar_title_submenu_feedback));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean isMenuPrepared = super.onPrepareOptionsMenu(menu);

        MenuItem submitItem = menu.findItem(R.id.fragment_contact_zendesk_menu_done);
        // Either item can be missing from the menu, so each one is checked before its icon is
        // replaced.
        if (submitItem != null) {
            // mutate() keeps the white filter off other uses of the same drawable.
            Drawable submitIcon = ContextCompat.getDrawable(this, com.zendesk.sdk.R.drawable.ic_action_send_now).mutate();
            submitIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            submitItem.setIcon(submitIcon);
        }

        MenuItem attachmentItem = menu.findItem(R.id.fragment_contact_zendesk_attachment);
        if (attachmentItem != null) {
            Drawable newTicketIcon = ContextCompat.getDrawable(this, com.zendesk.sdk.R.drawable.ic_action_attachment).mutate();
            newTicketIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            attachmentItem.setIcon(newTicketIcon);
        }

        return isMenuPrepared;
    }
}
