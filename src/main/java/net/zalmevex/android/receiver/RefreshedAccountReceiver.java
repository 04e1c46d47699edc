package net.zalmevex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.zalmevex.android.api.FamilonetException;

/**
 * {@link BroadcastReceiver} that listens for refreshed account data.
 */
public abstract class RefreshedAccountReceiver extends BroadcastReceiver {

    /**
     * Handles the refresh if the refresh was successful.
     *
     * @param hasNewEvents tells if new events were fetched during the refresh.
     * @param shouldSync   the request flag of the refresh.
     * @param message      alert message of the refresh, may be null.
     */
    public abstract void onRefreshed(boolean hasNewEvents, boolean shouldSync, String message);

    /**
     * Handles the refresh error if the refresh was not successful.
     *
     * @param exception {@link FamilonetException} containing the error data.
     */
    public abstract void onRefreshFailed(FamilonetException exception);

    /**
     * Each broadcast reaches exactly one of the two callbacks, chosen by the "success" extra.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "success" extra counts as success. Missing "events" and "request" read as
        // false, and a missing "alert" as null.
        if (intent.getBooleanExtra("success", true)) {
            // the refresh request succeeded
            onRefreshed(intent.getBooleanExtra("events", false), intent.getBooleanExtra("request", false), intent.getStringExtra("alert"));

        } else {
            // the refresh request failed
            onRefreshFailed((FamilonetException) intent.getSerializableExtra("exception"));
        }
    }

}
