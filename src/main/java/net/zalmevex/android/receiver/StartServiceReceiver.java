/*
 * Gives subclasses a single guard. Each broadcast is logged, and handleIntent runs only when an
 * account exists and the data store has a current user; otherwise the broadcast is logged and
 * dropped.
 */
package net.zalmevex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.util.common.AccountUtils;

/**
 * Abstract receiver for starting a service.<br>
 * This class provides a check for an available account.
 */
public abstract class StartServiceReceiver extends BroadcastReceiver {

    protected abstract void handleIntent(Context context, Intent intent);

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.tag("StartServiceReceiver").i("intent %s", intent);
        FamilonetApplication application = FamilonetApplication.from(context);
        DataStore dataStore = DataStore.from(context);
        // Both checks are required, so an account without a loaded current user is treated the
        // same as having no account.
        if (AccountUtils.hasAccount(application) && dataStore.getCurrentUser() != null) {
            handleIntent(context, intent);
        } else {
            Timber.i("onReceive - no account exist");
        }
    }

}
