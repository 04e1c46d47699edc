package net.zalmevex.android.util;

public final class ActionBarHelper {

    public static void setupActionBar(final android.support.v7.app.a_2 actionBar, final int n) {
        actionBar.a(true);
        actionBar.b(true);
        actionBar.c();
        // 0 means no title resource, so the current title is kept.
        if (n != 0) {
            actionBar.a(n);
        }
    }

    public static void setupActionBar(final android.support.v7.app.a_2 supportActionBar, final String s) {
        supportActionBar.a(true);
        supportActionBar.b(true);
        supportActionBar.c();
        // A null title leaves the current title unchanged.
        if (s != null) {
            supportActionBar.a(s);
        }
    }
}
