package net.zalmevex.android.di;

import net.zalmevex.android.FamilonetApplication;

/**
 * Holds the application for the provider factories, which read the field directly.
 */
public class AppModule2 {
    final FamilonetApplication application;

    public AppModule2(FamilonetApplication application) {
        this.application = application;
    }

}
