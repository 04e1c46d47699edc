/*
 * Shows three notification switches and a sound picker. Vibrate is read from and written to the
 * default shared preferences. Push and mail alerts start from the stored SettingsModel, and each
 * change is sent to the server by a SettingUpdateTask. progressRows maps each server setting key
 * to its switch and progress bar, so the change handler and the task's completion can find the
 * same row by key. On failure the switch is flipped back without re-triggering the listener, and
 * the error is shown.
 */
package net.zalmevex.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import java.util.HashMap;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.activities.PreferenceActivity;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.SettingsModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.util.ErrorHandler;

public final class NotificationSettingsFragment extends BaseTrackedFragment implements View.OnClickListener {

    private ErrorHandler errorHelper;

    private CompoundButton vibrateSwitch;
    private CompoundButton alarmSwitch;
    private CompoundButton emailSwitch;

    private CompoundButton.OnCheckedChangeListener listener;

    /**
     * Only the push and mail keys are present, and onSwitchChanged, updateSetting and
     * onPostExecute all use these exact strings, so they have to match.
     */
    final HashMap<String, Pair<CompoundButton, ProgressBar>> progressRows =
            new HashMap<>();

    @Override
    public final View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.preference_activity, container, false);
        errorHelper = new ErrorHandler();

        vibrateSwitch = (CompoundButton) view.findViewById(R.id.preferences_notification_vibrate);
        alarmSwitch = (CompoundButton) view.findViewById(R.id.preferences_notification_alarm_active);
        emailSwitch = (CompoundButton) view.findViewById(R.id.preferences_alarm_email);

        final SettingsModel settingsModel = DataStore.from(getActivity()).getSettingsModel();
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Vibrate defaults to true when no value has been stored yet.
        vibrateSwitch.setChecked(prefs.getBoolean("pref_key_notification_vibrate", true));
        alarmSwitch.setChecked(settingsModel.isAlertPush());
        emailSwitch.setChecked(settingsModel.isAlertMail());

        progressRows.put("alert_notification_push/",
                new Pair<CompoundButton, ProgressBar>(alarmSwitch,
                        (ProgressBar) view.findViewById(R.id.alarm_push_progress)));

        progressRows.put("alert_notification_mail/",
                new Pair<CompoundButton, ProgressBar>(emailSwitch,
                        (ProgressBar) view.findViewById(R.id.alarm_mail_progress)));

        // One listener instance serves all three switches. It is kept in a field so onPostExecute
        // can reattach it after reverting a switch.
        listener = SettingChangeListener.create(this, prefs);

        vibrateSwitch.setOnCheckedChangeListener(listener);
        alarmSwitch.setOnCheckedChangeListener(listener);
        emailSwitch.setOnCheckedChangeListener(listener);

        // Tapping a whole row either opens the sound picker or toggles that row's switch, and the
        // toggle fires the shared change listener just like a direct tap.
        view.findViewById(R.id.preferences_notification_sound_container).setOnClickListener(this);
        view.findViewById(R.id.preferences_notification_vibrate_container).setOnClickListener(this);
        view.findViewById(R.id.preferences_notification_alarm_active_container).setOnClickListener(this);
        view.findViewById(R.id.preferences_alarm_email_container).setOnClickListener(this);

        return view;
    }

    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
            case R.id.preferences_notification_sound_container:
                // The picker offers both a default and a silent entry and preselects the currently
                // saved sound, if there is one. Request code 0 ties the result to
                // onActivityResult.
                Uri defaultNotification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                Intent tune = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                tune.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                tune.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                tune.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, defaultNotification);
                tune.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);

                Uri currentUri = PreferenceActivity.getNotificationSoundUri(getContext());
                if (currentUri != null) {
                    tune.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentUri);
                }

                startActivityForResult(Intent.createChooser(tune,
                        getString(R.string.preferences_sound_title)),
                        0);
                break;
            case R.id.preferences_notification_vibrate_container:
                vibrateSwitch.toggle();
                break;
            case R.id.preferences_notification_alarm_active_container:
                alarmSwitch.toggle();
                break;
            case R.id.preferences_alarm_email_container:
                emailSwitch.toggle();
                break;
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request code 0 with RESULT_OK is handled, so cancelling the picker leaves the
        // stored sound untouched.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            PreferenceActivity.setNotificationSoundUri(getContext(), uri);
        }
    }

    // Stores the vibrate setting locally; push and mail settings are sent to the server
    static void onSwitchChanged(
            final NotificationSettingsFragment fragment,
            final SharedPreferences preferences,
            final CompoundButton compoundButton,
            final boolean b) {

        // Dispatches on the switch id, where b is the new checked state. Vibrate is written at
        // once with apply, which writes asynchronously. Push and mail each show their progress bar
        // and start one SettingUpdateTask.
        switch (compoundButton.getId()) {

            case R.id.preferences_notification_vibrate:
                preferences.edit().putBoolean(
                        "pref_key_notification_vibrate", b).apply();

                break;

            case R.id.preferences_notification_alarm_active:

                Pair<CompoundButton, ProgressBar> stuff = fragment.progressRows.get(
                        "alert_notification_push/");

                stuff.second.setVisibility(View.VISIBLE);
                // fragment.new binds the inner task to that fragment instance, so the task uses
                // that fragment's progressRows and listener.
                fragment.new SettingUpdateTask().execute(new SettingChange("alert_notification_push/", b));

                break;

            case R.id.preferences_alarm_email:

                Pair<CompoundButton, ProgressBar> stuff1 = fragment.progressRows.get(
                        "alert_notification_mail/");

                stuff1.second.setVisibility(View.VISIBLE);
                fragment.new SettingUpdateTask().execute(new SettingChange("alert_notification_mail/", b));

                break;
        }
    }

    /**
     * An immutable pair of server key and requested value. doInBackground returns the same object,
     * so onPostExecute knows which row to update and what state to revert.
     */
    private static final class SettingChange {

        public final String key;
        public final boolean enabled;

        private SettingChange(final String key, final boolean enabled) {

            this.key = key;
            this.enabled = enabled;
        }
    }

    // This async task updates the server setting based on the changed local setting
    private final class SettingUpdateTask extends AsyncTask<SettingChange,
            Void, SettingChange> {

        /**
         * Set on the background thread when the server call fails and read in onPostExecute.
         * AsyncTask makes that write visible to the UI thread.
         */
        private FamilonetException error;

        /** Taken when the task is created on the UI thread, while the fragment is attached. */
        private final FamilonetApplication application =
                (FamilonetApplication) getActivity().getApplication();

        @Override protected final SettingChange doInBackground(
                final SettingChange... settings) {

            return updateSetting(settings);
        }

        @Override protected final void onPostExecute(
                final SettingChange settingChange) {

            // The progress bar is hidden whether or not the update succeeded.
            Pair<CompoundButton, ProgressBar> stuff = progressRows.get(settingChange.key);

            stuff.second.setVisibility(View.INVISIBLE);

            if (error != null) {
                // The listener is detached before setChecked so that reverting does not start
                // another server update, and is then reattached. For example, if turning push on
                // fails, the switch is quietly set back to off (!true).
                stuff.first.setOnCheckedChangeListener(null);
                stuff.first.setChecked(!settingChange.enabled);
                stuff.first.setOnCheckedChangeListener(listener);
                ErrorHandler.showError(getActivity(), error);
            }
        }

        private SettingChange updateSetting(
                final SettingChange... changes) {

            // Only the first change is used; each task is executed with exactly one.
            SettingChange setting = changes[0];

            try {
                final FamilonetApplication app =
                        application;

                // A fresh SettingsModel carries only the one changed flag. The model the server
                // returns is what gets stored locally.
                SettingsModel settings = new SettingsModel(); // Remember we want to set only one value!
                if (setting.key.equals("alert_notification_mail/")) {
                    settings.setAlertMail(setting.enabled);
                } else if (setting.key.equals("alert_notification_push/")) {
                    settings.setAlertPush(setting.enabled);
                }

                SettingsModel updatedSettings = app.familonet.updateSettings(settings);

                DataStore.from(app).storeModel(updatedSettings);

            } catch (final FamilonetException error) {
                // On failure the exception jumps past the local store. The setting is still
                // returned so onPostExecute can revert its switch.
                this.error = error;
            }

            return setting;
        }
    }
}
