/*
 * Holds the application and the app configuration behind the Services interface. That interface
 * declares no methods, so this class offers no behaviour of its own.
 */
package net.zalmevex.android.d.a;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.d.AppConfig;

public final class AppServices implements Services {

    private final FamilonetApplication application;
    private final AppConfig appConfig;

    public AppServices(FamilonetApplication application, AppConfig appConfig) {
        this.application = application;
        this.appConfig = appConfig;
    }
}
