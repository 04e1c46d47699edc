/*
 * Contract for opening the support FAQ or feedback screens from an activity.
 */
package net.zalmevex.android.c.d;

import android.app.Activity;

public interface SupportLauncher {
    void openFaq(Activity activity);

    void openFeedback(Activity activity);

}
