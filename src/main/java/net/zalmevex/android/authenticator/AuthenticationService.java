/*
 * Android service that exposes the account authenticator to the system. The authenticator is built
 * in onCreate, which runs before onBind hands out its binder.
 */
package net.zalmevex.android.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticationService extends Service {
    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
