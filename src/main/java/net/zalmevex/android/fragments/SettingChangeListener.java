/*
 * Shared checked-change listener for the notification switches. It holds the fragment and its
 * preferences and hands every change to NotificationSettingsFragment.onSwitchChanged, which
 * chooses by switch id what to store or send.
 */
package net.zalmevex.android.fragments;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

final class SettingChangeListener implements CompoundButton.OnCheckedChangeListener {

    private final NotificationSettingsFragment fragment;
    private final SharedPreferences preferences;

    private SettingChangeListener(
            final NotificationSettingsFragment fragment,
            final SharedPreferences preferences) {
        this.fragment = fragment;
        this.preferences = preferences;
    }

    public static CompoundButton.OnCheckedChangeListener create(
            final NotificationSettingsFragment fragment,
            final SharedPreferences preferences) {

        return new SettingChangeListener(fragment, preferences);
    }

    /**
     * Runs for both user taps and programmatic setChecked calls, which is why onPostExecute
     * detaches it before reverting a switch.
     */
    @Override public final void onCheckedChanged(
            final CompoundButton compoundButton,
            final boolean b) {

        NotificationSettingsFragment.onSwitchChanged(fragment, preferences, compoundButton, b);
    }
}
