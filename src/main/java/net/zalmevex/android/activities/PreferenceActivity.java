package net.zalmevex.android.activities;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.util.ActionBarHelper;

public class PreferenceActivity extends BaseActivity {

    /**
     * A missing preference means the system default notification sound. An empty string means the
     * user chose silence, so this returns null.
     */
    public static Uri getNotificationSoundUri(Context context) {
        String soundUri = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_key_notification_sound_uri", null);
        if (soundUri == null) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else if ("".equals(soundUri)) {
            return null;
        } else {
            return Uri.parse(soundUri);
        }
    }

    /**
     * A null Uri is stored as "" rather than removed, so that silence stays distinct from never
     * having chosen a sound.
     */
    public static void setNotificationSoundUri(Context context, Uri ringtoneUri) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("pref_key_notification_sound_uri", ringtoneUri != null ? ringtoneUri.toString() : "")
                .apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_fragment_layout_toolbar_red);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // The settings screen content comes from NotificationSettingsFragment, under the tag
        // "SettingsFragment".
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.child_activity_content_container, new net.zalmevex.android.fragments.NotificationSettingsFragment(), "SettingsFragment")
                .commit();

        ActionBarHelper.setupActionBar(getSupportActionBar(), R.string.actionbar_title_settings);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
