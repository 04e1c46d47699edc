// Stand-in for the Zendesk SDK 1.x com.zendesk.sdk.feedback.ui.ContactZendeskActivity (the contact form).
// "Send" records the request (subject, message, tags, additional info, identity from ZendeskConfig)
// in the log and closes the form; nothing is sent to the Zendesk server.
package com.zendesk.sdk.feedback.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendesk.sdk.model.request.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import net.zalmevex.android.beta.R;

public class ContactZendeskActivity extends AppCompatActivity {

    private EditText message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZendeskFeedbackConfiguration configuration = ZendeskConfig.INSTANCE.getContactConfiguration();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView subject = new TextView(this);
        subject.setText(configuration != null ? configuration.getRequestSubject() : null);
        layout.addView(subject);
        message = new EditText(this);
        message.setHint("How can we help you?");
        message.setMinLines(4);
        layout.addView(message);
        setContentView(layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.fragment_contact_zendesk_menu_done, Menu.NONE, "Send")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.fragment_contact_zendesk_menu_done) {
            String text = message.getText().toString();
            // A blank or whitespace-only message does nothing here: the item is still consumed,
            // the form stays open and no error is shown.
            if (!TextUtils.isEmpty(text.trim())) {
                ZendeskFeedbackConfiguration configuration = ZendeskConfig.INSTANCE.getContactConfiguration();
                Log.i("ContactZendesk", "request from " + ZendeskConfig.INSTANCE.getIdentity()
                        + (configuration != null ? " subject=" + configuration.getRequestSubject()
                        + " tags=" + configuration.getTags() + " info=" + configuration.getAdditionalInfo() : "")
                        + " message=" + text);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
