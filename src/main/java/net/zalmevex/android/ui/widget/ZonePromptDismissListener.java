/*
 * When a zone creation prompt is dismissed, stores a time one day ahead in the ZoneCreationPrompt
 * preferences under the name's reminder key.
 */
package net.zalmevex.android.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

import net.zalmevex.android.activities.GroupActivity;

public final class ZonePromptDismissListener implements DialogInterface.OnDismissListener {

    private final String name;
    private final GroupActivity activity;
    private final ReminderKeys reminderKeys;

    private ZonePromptDismissListener(ReminderKeys reminderKeys, GroupActivity activity, String name) {
        this.reminderKeys = reminderKeys;
        this.activity = activity;
        this.name = name;
    }

    public static DialogInterface.OnDismissListener create(ReminderKeys reminderKeys, GroupActivity activity, String name) {
        return new ZonePromptDismissListener(reminderKeys, activity, name);
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        SharedPreferences preferences = activity.getSharedPreferences("ZoneCreationPrompt", Context.MODE_PRIVATE);
        // Dismissing at time t stores t + 86,400,000 ms.
        long nextShowTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1L);
        // The key is the name plus "_reminder", e.g. "home" gives "home_reminder"; apply() writes
        // asynchronously, and a later dismissal overwrites the earlier time.
        preferences.edit().putLong(ReminderKeys.withReminderSuffix(name), nextShowTime).apply();
    }

}
