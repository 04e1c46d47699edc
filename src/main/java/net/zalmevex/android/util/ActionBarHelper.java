/*
 * Sets a support action bar to show the up arrow and a title but no logo. Both overloads set the
 * same flags and change the title only when given a non-zero resource id or a non-null string.
 */
package net.zalmevex.android.util;

public final class ActionBarHelper {

    public static void setupActionBar(final android.support.v7.app.ActionBar actionBar, final int n) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        if (n != 0) {
            actionBar.setTitle(n);
        }
    }

    public static void setupActionBar(final android.support.v7.app.ActionBar supportActionBar, final String s) {
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayShowTitleEnabled(true);
        supportActionBar.setDisplayUseLogoEnabled(false);
        if (s != null) {
            supportActionBar.setTitle(s);
        }
    }
}
