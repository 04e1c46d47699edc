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

import com.zendesk.sdk.support.SupportActivity;

import net.zalmevex.android.beta.R;

/**
 * The support library's FAQ screen with this app's title, Up button and white menu icons.
 */
public class ZendeskFAQActivity extends SupportActivity {

    public static void start(Activity from) {
        Intent intent = new Intent(from, ZendeskFAQActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The super screen may not provide an action bar, so the title and Up button are only set
        // when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.actionbar_title_submenu_faq));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The super screen prepares its menu first, so both items exist before they are restyled.
        boolean isMenuPrepared = super.onPrepareOptionsMenu(menu);

        MenuItem contactItem = menu.findItem(R.id.activity_support_menu_contact);
        // mutate() gives this icon its own state, so the white filter does not tint other users of
        // the same drawable.
        Drawable contactIcon = ContextCompat.getDrawable(this, com.zendesk.sdk.R.drawable.ic_conversations).mutate();
        contactIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        contactItem.setIcon(contactIcon);

        MenuItem newContactItem = menu.findItem(R.id.activity_support_menu_new_contact);
        Drawable newTicketIcon = ContextCompat.getDrawable(this, com.zendesk.sdk.R.drawable.ic_addticket).mutate();
        newTicketIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        newContactItem.setIcon(newTicketIcon);

        return isMenuPrepared;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            // Both contact entries open this app's feedback screen instead of the library's
            // default behaviour.
            case R.id.activity_support_menu_contact:
            case R.id.activity_support_menu_new_contact:
                ZendeskFeedbackActivity.start(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
