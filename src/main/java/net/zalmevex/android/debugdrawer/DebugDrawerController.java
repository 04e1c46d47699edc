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

    private final io.jaldenia.debugdrawer.a_2 drawer;

    public DebugDrawerController(final BaseActivity activity) {
        final FamilonetApplication application = FamilonetApplication.from(activity);
        // Must run before the modules array is built, or debugModule and debugOptions are still
        // null.
        application.component.inject(this);
        new io.jaldenia.debugdrawer.a_2.a_3();
        final io.jaldenia.debugdrawer.a.a_2[] modules = {
                debugModule,
                debugOptions,
                new io.jaldenia.debugdrawer.b.a_2(activity),
                new io.jaldenia.debugdrawer.commons.a_2(application),
                new io.jaldenia.debugdrawer.commons.b_2(application),
                new io.jaldenia.debugdrawer.c.a_2(),
                new io.jaldenia.debugdrawer.commons.c_2(application)};
        drawer = io.jaldenia.debugdrawer.a_2.a_3.a();
    }
}
