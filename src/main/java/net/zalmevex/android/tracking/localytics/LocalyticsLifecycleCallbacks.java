/*
 * Extends the Localytics SDK's activity lifecycle callbacks, which are bound to the application
 * through the superclass constructor. On every activity resume it sets custom dimension 0 to a
 * fixed value before the SDK's own resume handling runs.
 */
package net.zalmevex.android.tracking.localytics;

import android.app.Activity;

import com.localytics.android.Localytics;
import com.localytics.android.LocalyticsActivityLifecycleCallbacks;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.d.AppConfig;

public final class LocalyticsLifecycleCallbacks extends LocalyticsActivityLifecycleCallbacks {

    private final AppConfig appConfig;

    @Inject
    public LocalyticsLifecycleCallbacks(final FamilonetApplication application,
                                        final AppConfig appConfig) {
        super(application);
        this.appConfig = appConfig;
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        Localytics.setCustomDimension(0, "335");

        super.onActivityResumed(activity);
    }
}
