/*
 * Forwards straight to GroupPickerActivity with the from_splash_screen extra set to true, then
 * finishes itself, so back navigation does not return to this activity.
 */
package net.zalmevex.android.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.zalmevex.android.activities.GroupPickerActivity;

public class MainActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, GroupPickerActivity.class);
        intent.putExtra("from_splash_screen", true);
        startActivity(intent);
        finish();
    }
}
