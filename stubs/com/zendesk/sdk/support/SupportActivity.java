// Stand-in for the Zendesk SDK 1.x com.zendesk.sdk.support.SupportActivity (the help center screen).
// The articles live on the Zendesk server, which is not called: the screen names the configured help
// center and offers the SDK's two contact menu items.
package com.zendesk.sdk.support;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.zendesk.sdk.network.impl.ZendeskConfig;

import net.zalmevex.android.beta.R;

public class SupportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText("Help Center\n" + ZendeskConfig.INSTANCE.getZendeskUrl());
        setContentView(text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.activity_support_menu_contact, Menu.NONE, "Contact us")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, R.id.activity_support_menu_new_contact, Menu.NONE, "New request")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }
}
