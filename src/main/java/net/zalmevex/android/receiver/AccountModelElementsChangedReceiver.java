/*
 * Starts the account model elements changed service for each broadcast, but only after the base
 * receiver's account and current-user check passes.
 */
package net.zalmevex.android.receiver;

import android.content.Context;
import android.content.Intent;

import net.zalmevex.android.service.AccountModelElementsChangedService;

public class AccountModelElementsChangedReceiver extends StartServiceReceiver {

    @Override
    protected final void handleIntent(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, AccountModelElementsChangedService.class);
        context.startService(serviceIntent);
    }
}
