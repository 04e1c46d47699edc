/*
 * Registered as activity lifecycle callbacks, it acts only when an activity is destroyed. It reads
 * the manager's current and next served views through the supplied reflected fields. If either
 * view's context unwraps to the dying activity, it calls the supplied finish-input method on the
 * manager. The caller must supply reflection handles that match the manager's hidden members and
 * are already accessible. Every reflection failure is caught and logged, so activity destruction
 * goes on.
 */
package net.zalmevex.android.workaround.leaks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.zalmevex.android.logging.Logger;

/**
 * On API 19-22 the InputMethodManager keeps its served views after their activity is destroyed.
 * When an activity is destroyed while the manager still serves one of its views, this finishes the
 * input connection, which drops those references.
 */
public final class InputMethodLeakFixer implements Application.ActivityLifecycleCallbacks {
    /**
     * The reflection handles below all operate on this instance; they are read and invoked against
     * it, never against another manager.
     */
    private final InputMethodManager inputMethodManager;
    private final Field nextServedViewField;
    private final Field servedViewField;
    private final Method finishInputLockedMethod;

    public InputMethodLeakFixer(InputMethodManager inputMethodManager, Field nextServedViewField,
            Field servedViewField, Method finishInputLockedMethod) {
        this.inputMethodManager = inputMethodManager;
        this.nextServedViewField = nextServedViewField;
        this.servedViewField = servedViewField;
        this.finishInputLockedMethod = finishInputLockedMethod;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            // The served view is checked first. The next served view matters only when the served
            // view is null or belongs to a different activity. One match is enough to finish the
            // input connection.
            if (belongsTo((View) servedViewField.get(inputMethodManager), activity)
                    || belongsTo((View) nextServedViewField.get(inputMethodManager), activity)) {
                finishInputLockedMethod.invoke(inputMethodManager);
            }
        } catch (Exception e) {
            Logger.tag("IMMLeaks").error("Unexpected reflection exception");
        }
    }

    /**
     * Reports whether the view's context is the activity itself or wraps it through a chain of
     * ContextWrappers.
     */
    private static boolean belongsTo(View view, Activity activity) {
        if (view == null) {
            return false;
        }
        Context context = view.getContext();
        // Unwraps one base context at a time. For example, a view inflated with a theme wrapper
        // whose base is the activity matches on the second step. A chain that ends at the
        // application context leaves the loop on a non-wrapper and yields false.
        while (context instanceof ContextWrapper && context != activity) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity;
    }

    /**
     * The other lifecycle callbacks are required by the interface and do nothing; only destruction
     * matters here.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
