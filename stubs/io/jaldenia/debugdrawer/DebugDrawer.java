// Stand-in for the debug drawer library's drawer (the callers' obfuscated io.jaldenia.debugdrawer.a_2,
// its Builder a_2.a_3): wraps the activity's content in a DrawerLayout whose end-side panel lists the
// views of its modules.
package io.jaldenia.debugdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import io.jaldenia.debugdrawer.base.DebugModule;

/**
 * Moves every existing child of the activity's content view into a full-size frame, then adds a
 * DrawerLayout holding that frame and a 300 dp white scrolling panel at the end edge, which lists
 * each non-null module view with 16 dp of bottom padding.
 */
public final class DebugDrawer {

    private final DrawerLayout drawerLayout;

    DebugDrawer(Activity activity, DebugModule[] modules) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        FrameLayout screen = new FrameLayout(activity);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            screen.addView(child);
        }
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        panel.setPadding(padding, padding, padding, padding);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (DebugModule module : modules) {
            View view = module != null ? module.onCreateView(inflater, panel) : null;
            if (view != null) {
                view.setPadding(0, 0, 0, padding);
                panel.addView(view);
            }
        }
        ScrollView slider = new ScrollView(activity);
        slider.setBackgroundColor(Color.WHITE);
        slider.addView(panel);
        drawerLayout = new DrawerLayout(activity);
        drawerLayout.addView(screen, new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        drawerLayout.addView(slider, new DrawerLayout.LayoutParams(
                (int) (300 * activity.getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        content.addView(drawerLayout);
    }

    public static final class Builder {
        private final Activity activity;
        private DebugModule[] modules = new DebugModule[0];

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder modules(DebugModule... modules) {
            this.modules = modules;
            return this;
        }

        public DebugDrawer build() {
            return new DebugDrawer(activity, modules);
        }
    }
}
