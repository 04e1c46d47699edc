/*
 * Builds the debug drawer for one activity. The constructor first has the session's injector fill
 * the two module fields, then puts them with five modules built here into one array and hands it
 * to the drawer builder. Each new controller therefore builds its own drawer.
 */
package net.zalmevex.android.debugdrawer;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.activities.BaseActivity;
import net.zalmevex.android.debug.modules.EmptyDebugModule;
import net.zalmevex.android.debug.modules.LoggerDebugModule;

public final class DebugDrawerController {
    @Inject
    EmptyDebugModule debugModule;
    @Inject
    LoggerDebugModule debugOptions;

    private final io.jaldenia.debugdrawer.DebugDrawer drawer;

    public DebugDrawerController(final BaseActivity activity) {
        final FamilonetApplication application = FamilonetApplication.from(activity);
        // Injection must run before the array below, which reads both fields; without it they
        // would still be null.
        application.sessionManager.inject(this);
        final io.jaldenia.debugdrawer.DebugDrawer.Builder builder = new io.jaldenia.debugdrawer.DebugDrawer.Builder(activity);
        final io.jaldenia.debugdrawer.base.DebugModule[] modules = {
                debugModule,
                debugOptions,
                new io.jaldenia.debugdrawer.activity.ActivityModule(activity),
                new io.jaldenia.debugdrawer.commons.BuildModule(application),
                new io.jaldenia.debugdrawer.commons.DeviceModule(application),
                new io.jaldenia.debugdrawer.memory.MemoryModule(),
                new io.jaldenia.debugdrawer.commons.SettingsClickListener(activity)};
        drawer = builder.modules(modules).build();
    }
}
