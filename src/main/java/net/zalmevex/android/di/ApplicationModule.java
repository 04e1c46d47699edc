/*
 * Holds the application instance in a package-visible field, which provider factories here read
 * directly.
 */
package net.zalmevex.android.di;

import net.zalmevex.android.FamilonetApplication;

public class ApplicationModule {
    final FamilonetApplication application;

    public ApplicationModule(FamilonetApplication application) {
        this.application = application;
    }

}
